package com.raldalix.common.player;

/**
 * Posted to the main thread on reset(); fireReset calls listener.onReset.
 */
final class ResetTask implements Runnable {
    private final MediaPlayerHelper owner;

    private ResetTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new ResetTask(owner);
    }

    @Override
    public void run() {
        owner.fireReset();
    }
}
