package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatOtherAudioItem. Its run body is identical to
 * OtherAudioStopRunnable and OtherAudioResetRunnable.
 */
final class OtherAudioReleaseRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private OtherAudioReleaseRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new OtherAudioReleaseRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
