/*
 * Adapts an Animation and a View to an Observable.OnSubscribe. Each subscription passes its
 * subscriber to AnimationRx.startAnimation, which attaches a listener and starts the animation on
 * the view.
 */
package com.raldalix.common.animation;

import android.view.View;
import android.view.animation.Animation;

import rx.Observable;
import rx.Subscriber;

final class AnimationCallback implements Observable.OnSubscribe {
    private final Animation animation;
    private final View view;

    private AnimationCallback(Animation animation, View view) {
        this.animation = animation;
        this.view = view;
    }

    public static Observable.OnSubscribe of(Animation animation, View view) {
        return new AnimationCallback(animation, view);
    }

    @Override
    public void call(Object subscriber) {
        AnimationRx.startAnimation(animation, view, (Subscriber) subscriber);
    }
}
