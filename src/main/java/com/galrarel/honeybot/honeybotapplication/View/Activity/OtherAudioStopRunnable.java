/*
 * Holds one ChatOtherAudioItem and calls its stopPlaying when run, so the call can be handed to
 * anything that takes a Runnable. Build it through wrap.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;

final class OtherAudioStopRunnable implements Runnable {
    private final ChatOtherAudioItem target;

    private OtherAudioStopRunnable(ChatOtherAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatOtherAudioItem target) {
        return new OtherAudioStopRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
