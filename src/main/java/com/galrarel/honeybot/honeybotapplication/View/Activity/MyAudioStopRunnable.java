/*
 * Wraps one ChatMyAudioItem so that running it later calls that item's stopPlaying. The
 * constructor is private, so instances come only from wrap.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;

final class MyAudioStopRunnable implements Runnable {
    private final ChatMyAudioItem target;

    private MyAudioStopRunnable(ChatMyAudioItem target) {
        this.target = target;
    }

    static Runnable wrap(ChatMyAudioItem target) {
        return new MyAudioStopRunnable(target);
    }

    @Override
    public void run() {
        target.stopPlaying();
    }
}
