/*
 * Maps an option index to three parameters: tempo, pitch in semitones and rate. Each preset builds
 * a new array, so a caller can keep or change it without affecting later calls.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting;

public final class VoiceEffectPresets {

    private float[] defaultParams() {
        return new float[]{1.0f, 0f, 1.0f};
    }

    private float[] pitchUp5() {
        return new float[]{1.0f, 5.0f, 1.0f};
    }

    private float[] pitchUp10() {
        return new float[]{1.0f, 10.0f, 1.0f};
    }

    private float[] pitchDown5() {
        return new float[]{1.0f, -5.0f, 1.0f};
    }

    private float[] pitchUp13() {
        return new float[]{1.0f, 13.0f, 1.0f};
    }

    private float[] pitchDown3() {
        return new float[]{1.0f, -3.0f, 1.0f};
    }

    private float[] slowRate() {
        return new float[]{1.0f, 0f, 0.7f};
    }

    private float[] slowTempoLowPitch() {
        return new float[]{0.6f, 0.8f, 0.8f};
    }

    private float[] doubleTempo() {
        return new float[]{2.0f, 0f, 1.0f};
    }

    /**
     * 返回 {tempo, pitchSemitones, rate}
     */
    public float[] getEffectParams(int index) {
        // Indices follow the order of the options list in the adapter, not the order of the
        // methods above; for example, 7 gives tempo 0.6, pitch +0.8 and rate 0.8.
        switch (index) {
            case 0:
                return defaultParams();
            case 1:
                return pitchDown3();
            case 2:
                return pitchUp5();
            case 3:
                return pitchUp10();
            case 4:
                return pitchDown5();
            case 5:
                return pitchUp13();
            case 6:
                return slowRate();
            case 7:
                return slowTempoLowPitch();
            case 8:
                return doubleTempo();
            // Any other index, negative ones included, falls back to no effect.
            default:
                return defaultParams();
        }
    }
}
