/*
 * Runs on the helper's single-thread executor after preparation and calls playWithTimer, which
 * starts playback and the one-second timer.
 */
package com.raldalix.common.player;

final class StartTask implements Runnable {
    private final MediaPlayerHelper owner;

    private StartTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new StartTask(owner);
    }

    @Override
    public void run() {
        owner.playWithTimer();
    }
}
