package com.raldalix.common.player;

import android.media.MediaPlayer;

/**
 * Callbacks of MediaPlayerHelper, all on the main thread; override only those needed. The names
 * do not say when each fires, the helper's fire methods decide that:
 * onPrepared: reset; onBufferingUpdate: playback started, with the duration in seconds;
 * onCompletion: resumed after a pause; onStart: the track finished; onPause: paused;
 * onStop: player error; onError: every second while playing, with the position in seconds;
 * onProgress: buffering, with the percentage.
 */
public abstract class MediaPlayerListener {

    public void onPrepared(MediaPlayer mp) {
    }

    public void onBufferingUpdate(MediaPlayer mp, int value) {
    }

    public void onCompletion(MediaPlayer mp) {
    }

    public void onStart(MediaPlayer mp) {
    }

    public void onPause(MediaPlayer mp) {
    }

    public void onStop(MediaPlayer mp) {
    }

    public void onError(MediaPlayer mp, int value) {
    }

    public void onProgress(MediaPlayer mp, int value) {
    }
}
