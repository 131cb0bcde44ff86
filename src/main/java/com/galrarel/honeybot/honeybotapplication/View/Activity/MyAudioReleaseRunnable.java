package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatMyAudioItem. It behaves exactly like
 * MyAudioStopRunnable.
 */
final class MyAudioReleaseRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private MyAudioReleaseRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new MyAudioReleaseRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
