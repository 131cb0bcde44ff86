package com.raldalix.common.player;

/**
 * Runs on the helper's executor when a paused track resumes: starts the player and the progress timer.
 */
final class FinishTask implements Runnable {
    private final MediaPlayerHelper owner;

    private FinishTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new FinishTask(owner);
    }

    @Override
    public void run() {
        owner.playAndTime();
    }
}
