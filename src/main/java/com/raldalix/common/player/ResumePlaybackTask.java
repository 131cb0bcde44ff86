package com.raldalix.common.player;

/**
 * Runs on the helper's executor when a paused track resumes: starts the player and the progress timer.
 */
final class ResumePlaybackTask implements Runnable {
    private final MediaPlayerHelper owner;

    private ResumePlaybackTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new ResumePlaybackTask(owner);
    }

    @Override
    public void run() {
        owner.playAndTime();
    }
}
