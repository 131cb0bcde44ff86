package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;

/**
 * Calls stopVoicePlay on one VoiceCollectItem. VoiceCollectActivity posts it from the player's
 * onCompletion callback.
 */
final class VoiceStopRunnable implements Runnable {
    private final VoiceCollectItem target;

    private VoiceStopRunnable(VoiceCollectItem target) {
        this.target = target;
    }

    static Runnable wrap(VoiceCollectItem target) {
        return new VoiceStopRunnable(target);
    }

    @Override
    public void run() {
        target.stopVoicePlay();
    }
}
