package com.raldalix.common.player;

/**
 * Posted to the main thread on pause(); firePause calls listener.onPause.
 */
final class PauseTask implements Runnable {
    private final MediaPlayerHelper owner;

    private PauseTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new PauseTask(owner);
    }

    @Override
    public void run() {
        owner.firePause();
    }
}
