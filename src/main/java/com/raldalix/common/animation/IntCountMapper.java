/*
 * Maps each interval tick to the stored value minus the tick, so with value 3 ticks 0..3 become 3,
 * 2, 1, 0.
 */
package com.raldalix.common.animation;

import rx.functions.Func1;

final class IntCountMapper implements Func1 {
    private final int value;

    private IntCountMapper(int value) {
        this.value = value;
    }

    public static Func1 of(int value) {
        return new IntCountMapper(value);
    }

    @Override
    public Object call(Object tick) {
        return AnimationRx.subtract(value, (Long) tick);
    }
}
