package com.raldalix.common.player;

import android.media.MediaPlayer;

/**
 * Callbacks of MediaPlayerHelper, all on the main thread; override only those needed.
 */
public abstract class MediaPlayerListener {

    /**
     * The player was reset.
     */
    public void onReset(MediaPlayer mp) {
    }

    /**
     * Playback started; duration is the track's length in whole seconds.
     */
    public void onStart(MediaPlayer mp, int duration) {
    }

    /**
     * Playback resumed after a pause.
     */
    public void onResume(MediaPlayer mp) {
    }

    /**
     * The track finished.
     */
    public void onCompletion(MediaPlayer mp) {
    }

    public void onPause(MediaPlayer mp) {
    }

    /**
     * The player reported an error.
     */
    public void onError(MediaPlayer mp) {
    }

    /**
     * Every second while playing; position is in whole seconds.
     */
    public void onProgress(MediaPlayer mp, int position) {
    }

    /**
     * Buffering progress as a percentage.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
