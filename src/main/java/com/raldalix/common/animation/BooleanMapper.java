package com.raldalix.common.animation;

/**
 * Adapts SocketClient.toObservables to b.c.e. The input must be a Boolean, or the cast throws.
 */
final class BooleanMapper implements b.c.e {
    private final SocketClient owner;

    private BooleanMapper(SocketClient owner) {
        this.owner = owner;
    }

    public static b.c.e create(SocketClient owner) {
        return new BooleanMapper(owner);
    }

    @Override
    public Object a(Object value) {
        return owner.toObservables((Boolean) value);
    }
}
