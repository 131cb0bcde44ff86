package com.raldalix.common.animation;

import rx.functions.Func1;

/**
 * Adapts SocketClient.toObservables to Func1. The input must be a Boolean, or the cast throws.
 */
final class BooleanMapper implements Func1 {
    private final SocketClient owner;

    private BooleanMapper(SocketClient owner) {
        this.owner = owner;
    }

    public static Func1 create(SocketClient owner) {
        return new BooleanMapper(owner);
    }

    @Override
    public Object call(Object value) {
        return owner.toObservables((Boolean) value);
    }
}
