package com.raldalix.common.animation;

import android.view.View;
import android.view.animation.Animation;

import b.d_2;
import b.i_2;

/**
 * Each subscription sets a new listener on the animation, replacing any earlier one, and starts
 * the animation on the view.
 */
final class AnimationCallback implements d_2.a_2 {
    private final Animation animation;
    private final View view;

    private AnimationCallback(Animation animation, View view) {
        this.animation = animation;
        this.view = view;
    }

    public static d_2.a_2 of(Animation animation, View view) {
        return new AnimationCallback(animation, view);
    }

    @Override
    public void a(Object subscriber) {
        AnimationRx.startAnimation(animation, view, (i_2) subscriber);
    }
}
