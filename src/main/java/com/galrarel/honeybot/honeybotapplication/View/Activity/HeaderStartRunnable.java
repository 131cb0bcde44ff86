package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

/**
 * Runnable that calls startPlaying on one ChatMyAudioItem. Build it through wrap, since the
 * constructor is private.
 */
final class HeaderStartRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private HeaderStartRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new HeaderStartRunnable(target);
    }

    @Override
    public void run() {
        target.startPlaying();
    }
}
