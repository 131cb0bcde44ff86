package com.raldalix.common.animation;

import android.view.View;
import android.view.animation.Animation;

import b.d_2;
import b.i_2;

import java.util.concurrent.TimeUnit;

public class AnimationRx {

    public static d_2<Integer> countdown(int sec) {
        // Negative seconds are raised to 0. IntCountMapper maps tick n to sec - n, so sec 3 and
        // tick 1 give 2.
        if (sec < 0) sec = 0;
        return b.i.d.a(0L, 1L, TimeUnit.SECONDS)
                .b(b.h.a_2.a())
                .d(IntCountMapper.of(sec))
                .b(sec + 1);
    }

    static Integer subtract(int sec, Long aLong) {
        return sec - aLong.intValue();
    }

    public static d_2<Integer> animate(final Animation animation, final View view) {
        return d_2.a(AnimationCallback.of(animation, view))
                .b(b.a.b.a_2.a())
                .a(b.a.b.a_2.a());
    }

    static void startAnimation(final Animation animation, final View view, final i_2 subscriber) {
        // Single-element arrays let the anonymous listener update values captured from this
        // method.
        final int[] repeatCount = {animation.getRepeatCount()};
        final int[] counter = {0};
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                // Emits 0 on start, 1 on each end and -1 on each repeat.
                subscriber.b(0);
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                subscriber.b(1);
                // Completes once the end count equals the repeat count read when the listener was
                // attached.
                if (repeatCount[0] == counter[0])
                    subscriber.i_();
                counter[0]++;
            }


            @Override
            public void onAnimationRepeat(Animation anim) {
                subscriber.b(-1);
            }

        });
        view.startAnimation(animation);
    }
}
