package com.raldalix.common.animation;

/**
 * Maps tick n to value - n. For example, value 5 and tick 2 give 3.
 */
final class IntCountMapper implements b.c.e {
    private final int value;

    private IntCountMapper(int value) {
        this.value = value;
    }

    public static b.c.e of(int value) {
        return new IntCountMapper(value);
    }

    @Override
    public Object a(Object tick) {
        return AnimationRx.subtract(value, (Long) tick);
    }
}
