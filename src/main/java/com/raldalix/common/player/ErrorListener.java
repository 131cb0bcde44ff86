/*
 * Forwards player errors to MediaPlayerHelper.onError and returns its result, which is false, so
 * the MediaPlayer then calls its completion listener too.
 */
package com.raldalix.common.player;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {
    private final MediaPlayerHelper owner;

    private ErrorListener(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static MediaPlayer.OnErrorListener create(MediaPlayerHelper owner) {
        return new ErrorListener(owner);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return owner.onError(mp, what, extra);
    }
}
