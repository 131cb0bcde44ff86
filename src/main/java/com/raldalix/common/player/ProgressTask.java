/*
 * Posted to the main thread for progress; it calls firePositionChanged, which reports the current
 * position in whole seconds.
 */
package com.raldalix.common.player;

final class ProgressTask implements Runnable {
    private final MediaPlayerHelper owner;

    private ProgressTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new ProgressTask(owner);
    }

    @Override
    public void run() {
        owner.firePositionChanged();
    }
}
