package com.raldalix.common.player;

/**
 * Posted to the main thread when a paused track resumes; fireResume calls listener.onResume.
 */
final class ResumeTask implements Runnable {
    private final MediaPlayerHelper owner;

    private ResumeTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new ResumeTask(owner);
    }

    @Override
    public void run() {
        owner.fireResume();
    }
}
