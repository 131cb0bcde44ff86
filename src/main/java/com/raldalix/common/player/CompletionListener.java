/*
 * Forwards the player's completion callback to MediaPlayerHelper.onCompletion, which cancels the
 * progress timer, posts the completion notice and resets the player.
 */
package com.raldalix.common.player;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final MediaPlayerHelper owner;

    private CompletionListener(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static MediaPlayer.OnCompletionListener create(MediaPlayerHelper owner) {
        return new CompletionListener(owner);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.onCompletion(mp);
    }
}
