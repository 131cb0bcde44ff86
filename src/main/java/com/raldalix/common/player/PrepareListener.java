/*
 * Forwards the end of asynchronous preparation to MediaPlayerHelper.onPrepared, which clears the
 * idle and stopped flags, queues the playback start and posts the duration notice.
 */
package com.raldalix.common.player;

import android.media.MediaPlayer;

final class PrepareListener implements MediaPlayer.OnPreparedListener {
    private final MediaPlayerHelper owner;

    private PrepareListener(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static MediaPlayer.OnPreparedListener create(MediaPlayerHelper owner) {
        return new PrepareListener(owner);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.onPrepared(mp);
    }
}
