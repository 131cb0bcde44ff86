package com.raldalix.common.player;

import rx.functions.Action1;

/**
 * The one-second timer tick while playing, on the timer's thread; onTimeout posts the position
 * to the main thread.
 */
final class ProgressAction implements Action1<Long> {
    private final MediaPlayerHelper owner;

    private ProgressAction(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Action1<Long> create(MediaPlayerHelper owner) {
        return new ProgressAction(owner);
    }

    @Override
    public void call(Long tick) {
        owner.onTimeout(tick);
    }
}
