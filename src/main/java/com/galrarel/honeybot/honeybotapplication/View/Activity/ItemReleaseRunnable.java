package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatOtherAudioItem. Its run body is identical to
 * ItemStopRunnable and ItemResetRunnable.
 */
final class ItemReleaseRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private ItemReleaseRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new ItemReleaseRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
