/*
 * Forwards MediaPlayer buffering updates to MediaPlayerHelper.onBufferingUpdate, which posts them
 * to the main thread only when a listener is set.
 */
package com.raldalix.common.player;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    private final MediaPlayerHelper owner;

    private BufferingListener(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static MediaPlayer.OnBufferingUpdateListener create(MediaPlayerHelper owner) {
        return new BufferingListener(owner);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        owner.onBufferingUpdate(mp, percent);
    }
}
