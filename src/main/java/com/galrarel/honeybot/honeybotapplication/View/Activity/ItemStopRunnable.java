package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatOtherAudioItem. Build it only through the static wrap
 * method.
 */
final class ItemStopRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private ItemStopRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new ItemStopRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
