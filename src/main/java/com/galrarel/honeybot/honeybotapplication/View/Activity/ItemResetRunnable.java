package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatOtherAudioItem. It behaves exactly like
 * ItemStopRunnable.
 */
final class ItemResetRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private ItemResetRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new ItemResetRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
