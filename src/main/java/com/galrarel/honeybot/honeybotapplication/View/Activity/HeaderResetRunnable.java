package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

/**
 * Runnable that calls stopPlaying on one ChatMyAudioItem. It behaves exactly like
 * HeaderStopRunnable.
 */
final class HeaderResetRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private HeaderResetRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new HeaderResetRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
