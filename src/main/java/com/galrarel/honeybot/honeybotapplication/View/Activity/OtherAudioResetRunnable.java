/*
 * Wraps one ChatOtherAudioItem so that its playback is stopped later, when whoever holds the
 * Runnable runs it.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatOtherAudioItem. It behaves exactly like
 * OtherAudioStopRunnable.
 */
final class OtherAudioResetRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private OtherAudioResetRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    /**
     * This is the only way to build one, and callers see only a plain Runnable.
     */
    static Runnable wrap(ChatOtherAudioItem target) {
        return new OtherAudioResetRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
