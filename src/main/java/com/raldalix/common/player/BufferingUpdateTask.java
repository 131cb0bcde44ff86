package com.raldalix.common.player;

import android.media.MediaPlayer;

/**
 * Holds the player and buffered percent from one update, so the main-thread run reports those
 * values. The position field holds the percent.
 */
final class BufferingUpdateTask implements Runnable {
    private final MediaPlayerHelper owner;
    private final MediaPlayer player;
    private final int position;

    private BufferingUpdateTask(MediaPlayerHelper owner, MediaPlayer player, int position) {
        this.owner = owner;
        this.player = player;
        this.position = position;
    }

    public static Runnable create(MediaPlayerHelper owner, MediaPlayer player, int position) {
        return new BufferingUpdateTask(owner, player, position);
    }

    @Override
    public void run() {
        owner.dispatchBufferingUpdate(player, position);
    }
}
