package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;

/**
 * Calls startVoicePlay on one VoiceCollectItem. VoiceCollectActivity posts it from the player's
 * onStart.
 */
final class VoiceStartRunnable implements Runnable {

    private final VoiceCollectItem target;

    private VoiceStartRunnable(VoiceCollectItem target) {
        this.target = target;
    }

    static Runnable wrap(VoiceCollectItem target) {
        return new VoiceStartRunnable(target);
    }

    @Override
    public void run() {
        target.startVoicePlay();
    }
}
