package com.raldalix.common.player;

/**
 * Posted to the main thread on pause(); fireDataLoaded calls listener.onPause.
 */
final class UpdateTask implements Runnable {
    private final MediaPlayerHelper owner;

    private UpdateTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new UpdateTask(owner);
    }

    @Override
    public void run() {
        owner.fireDataLoaded();
    }
}
