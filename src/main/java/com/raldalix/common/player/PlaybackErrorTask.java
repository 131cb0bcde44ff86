package com.raldalix.common.player;

/**
 * Posted from onError. On the main thread it calls fireError, which calls listener.onError.
 */
final class PlaybackErrorTask implements Runnable {
    private final MediaPlayerHelper owner;

    private PlaybackErrorTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new PlaybackErrorTask(owner);
    }

    @Override
    public void run() {
        owner.fireError();
    }
}
