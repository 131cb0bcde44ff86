/*
 * Posted to the main thread after preparation; it calls fireDuration, which reports the track
 * length in whole seconds.
 */
package com.raldalix.common.player;

final class DurationTask implements Runnable {
    private final MediaPlayerHelper owner;

    private DurationTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new DurationTask(owner);
    }

    @Override
    public void run() {
        owner.fireDuration();
    }
}
