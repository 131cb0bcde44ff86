/*
 * Turns two timing sources into RxJava Observables: a per-second countdown, and a view animation
 * whose lifecycle events become emitted integers. animate builds its Observable from
 * AnimationCallback, which calls back into startAnimation. countdown maps interval ticks through
 * IntCountMapper, which calls subtract.
 */
package com.raldalix.common.animation;

import android.view.View;
import android.view.animation.Animation;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AnimationRx {

    public static Observable<Integer> countdown(int sec) {
        if (sec < 0) sec = 0;
        // Interval emits 0, 1, 2… starting at once. Each tick becomes sec minus the tick, and the
        // stream ends after sec+1 items, so sec 3 gives 3, 2, 1, 0 over three seconds.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .map(IntCountMapper.of(sec))
                .take(sec + 1);
    }

    static Integer subtract(int sec, Long tick) {
        return sec - tick.intValue();
    }

    public static Observable<Integer> animate(final Animation animation, final View view) {
        // Subscribing on the main thread makes view.startAnimation run there.
        return Observable.create(AnimationCallback.of(animation, view))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    static void startAnimation(final Animation animation, final View view, final Subscriber subscriber) {
        // One-element arrays let the anonymous listener update counts owned by this call. The
        // listener emits 0 on start, -1 on each repeat and 1 at the end, so a repeat count of 2
        // gives 0, -1, -1, 1 and then completion.
        final int[] repeatCount = {animation.getRepeatCount()};
        final int[] counter = {0};
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                subscriber.onNext(0);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                subscriber.onNext(1);
                // Completes once the repeats counted equal the repeat count read when the listener
                // was attached; the end comes once, after the last repeat.
                if (repeatCount[0] == counter[0])
                    subscriber.onCompleted();
                counter[0]++;
            }


            @Override
            public void onAnimationRepeat(Animation anim) {
                subscriber.onNext(-1);
                counter[0]++;
            }

        });
        view.startAnimation(animation);
    }
}
