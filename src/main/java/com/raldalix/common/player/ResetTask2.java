package com.raldalix.common.player;

/**
 * Posted on completion. On the main thread it calls fireResetDone, which calls listener.onCompletion.
 */
final class ResetTask2 implements Runnable {
    private final MediaPlayerHelper owner;

    private ResetTask2(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new ResetTask2(owner);
    }

    @Override
    public void run() {
        owner.fireResetDone();
    }
}
