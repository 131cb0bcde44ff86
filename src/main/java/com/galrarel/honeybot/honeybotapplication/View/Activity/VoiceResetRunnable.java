package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;

/**
 * Calls stopVoicePlay on one VoiceCollectItem. VoiceCollectActivity posts it from the player's
 * onReset callback.
 */
final class VoiceResetRunnable implements Runnable {
    private final VoiceCollectItem target;

    private VoiceResetRunnable(VoiceCollectItem target) {
        this.target = target;
    }

    static Runnable wrap(VoiceCollectItem target) {
        return new VoiceResetRunnable(target);
    }

    @Override
    public void run() {
        target.stopVoicePlay();
    }
}
