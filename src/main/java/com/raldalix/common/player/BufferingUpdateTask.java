package com.raldalix.common.player;

import android.media.MediaPlayer;

/**
 * Holds the player and buffered percent from one update, so the main-thread run reports those
 * values.
 */
final class BufferingUpdateTask implements Runnable {
    private final MediaPlayerHelper owner;
    private final MediaPlayer player;
    private final int percent;

    private BufferingUpdateTask(MediaPlayerHelper owner, MediaPlayer player, int percent) {
        this.owner = owner;
        this.player = player;
        this.percent = percent;
    }

    public static Runnable create(MediaPlayerHelper owner, MediaPlayer player, int percent) {
        return new BufferingUpdateTask(owner, player, percent);
    }

    @Override
    public void run() {
        owner.dispatchBufferingUpdate(player, percent);
    }
}
