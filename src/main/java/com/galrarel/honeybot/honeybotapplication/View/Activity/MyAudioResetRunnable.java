package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatMyAudioItem. It behaves exactly like
 * MyAudioStopRunnable.
 */
final class MyAudioResetRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private MyAudioResetRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new MyAudioResetRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
