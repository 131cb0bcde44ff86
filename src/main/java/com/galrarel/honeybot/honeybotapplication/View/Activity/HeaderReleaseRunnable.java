package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatMyAudioItem. It behaves exactly like
 * HeaderStopRunnable.
 */
final class HeaderReleaseRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private HeaderReleaseRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new HeaderReleaseRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
