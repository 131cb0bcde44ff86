package com.raldalix.common.player;

/**
 * Posted to the main thread on completion; fireCompletion calls listener.onCompletion.
 */
final class CompletionTask implements Runnable {
    private final MediaPlayerHelper owner;

    private CompletionTask(MediaPlayerHelper owner) {
        this.owner = owner;
    }

    public static Runnable create(MediaPlayerHelper owner) {
        return new CompletionTask(owner);
    }

    @Override
    public void run() {
        owner.fireCompletion();
    }
}
