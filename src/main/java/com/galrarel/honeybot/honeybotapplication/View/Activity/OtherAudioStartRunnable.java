/*
 * Holds one ChatOtherAudioItem and calls its startPlaying when run, so the call can be handed to
 * anything that takes a Runnable. Build it through wrap.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

final class OtherAudioStartRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private OtherAudioStartRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new OtherAudioStartRunnable(target);
    }

    @Override
    public void run() {
        target.startPlaying();
    }
}
