package com.galrarel.honeybot.honeybotapplication.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the app's short sound cues (raw resources). BgService initialises it with the service
 * context; screens then call play(R.raw.x). A sound is loaded on first use and played as soon as
 * it is loaded; later plays reuse it.
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    private Context context;
    private SoundPool soundPool;
    private final SparseIntArray loaded = new SparseIntArray();
    private final SparseIntArray waiting = new SparseIntArray();

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (soundPool == null) {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                synchronized (SoundPlayer.this) {
                    int index = waiting.indexOfValue(sampleId);
                    if (index >= 0) {
                        waiting.removeAt(index);
                        if (status == 0) {
                            pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                        }
                    }
                }
            });
        }
    }

    /** Plays a raw resource once. Does nothing before init. */
    public synchronized void play(int rawResId) {
        if (soundPool == null || context == null) {
            return;
        }
        int sampleId = loaded.get(rawResId, 0);
        if (sampleId != 0 && waiting.indexOfValue(sampleId) < 0) {
            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
            return;
        }
        if (sampleId == 0) {
            sampleId = soundPool.load(context, rawResId, 1);
            loaded.put(rawResId, sampleId);
            waiting.put(rawResId, sampleId);
        }
    }
}
