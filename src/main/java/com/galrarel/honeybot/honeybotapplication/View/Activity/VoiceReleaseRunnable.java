package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;

/**
 * Calls stopVoicePlay on one VoiceCollectItem. VoiceCollectActivity posts it from the player's
 * onError callback.
 */
final class VoiceReleaseRunnable implements Runnable {
    private final VoiceCollectItem target;

    private VoiceReleaseRunnable(VoiceCollectItem target) {
        this.target = target;
    }

    static Runnable wrap(VoiceCollectItem target) {
        return new VoiceReleaseRunnable(target);
    }

    @Override
    public void run() {
        target.stopVoicePlay();
    }
}
