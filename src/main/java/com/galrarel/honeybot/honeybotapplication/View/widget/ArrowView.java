/*
 * Shows three arrows that pulse in turn to point up or down. The two-argument constructor inflates
 * the layout and keeps the three arrow views. setUp or setDown picks the arrow drawable and the
 * direction, and startBlink reads that direction to choose the order in which the arrows start. A
 * CountDownTimer starts one endlessly repeating fade on the next arrow at each 300 ms tick, and
 * the boolean phase fields pass that turn along. stopBlink resets the phases, removes and cancels
 * the fades and cancels the timer.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.galrarel.honeybot.honeybotapplication.R;

/**
 * 指示箭头的View
 */
public class ArrowView extends LinearLayout {

    //三个箭头View的引用
    private View arrow1 = null;
    private View arrow2 = null;
    private View arrow3 = null;

    /**
     * Holds the most recently started timer so that stopBlink can cancel it.
     */
    private CountDownTimer timer;

    private Animation.AnimationListener listener1;
    private Animation.AnimationListener listener2;
    private Animation.AnimationListener listener3;

    /**
     * Each field is null until its arrow's tick creates the animation, and stopBlink sets it back
     * to null, so every use is null-checked.
     */
    private AlphaAnimation animation1;
    private AlphaAnimation animation2;
    private AlphaAnimation animation3;

    /**
     * The phases act as a single token: startBlink sets exactly one true, and each tick branch
     * sets at most one true, naming the arrow the next tick animates.
     */
    private boolean phase1 = true;
    private boolean phase2 = true;
    private boolean phase3 = true;

    /**
     * startBlink only tests for 2, so any other value runs the upward order.
     */
    private int direction = 2;//向上还是向下,向上:0,向下:2

    /**
     * This constructor inflates nothing and leaves the arrows null, so the null guards turn setUp,
     * setDown, startBlink and stopBlink into no-ops.
     */
    public ArrowView(Context context) {
        super(context);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, inflate returns this view itself, and the findViewById
        // calls search the freshly added children.
        View view = inflater.inflate(R.layout.diy_view_arrow_layout, this, true);
        arrow1 = view.findViewById(R.id.arrow_1);
        arrow2 = view.findViewById(R.id.arrow_2);
        arrow3 = view.findViewById(R.id.arrow_3);
        // This forces all three arrows visible whatever visibility the layout gives them.
        arrow1.setVisibility(View.VISIBLE);
        arrow2.setVisibility(View.VISIBLE);
        arrow3.setVisibility(View.VISIBLE);
    }

    /**
     * 箭头向上
     */
    public ArrowView setUp() {
        // Only the drawables and direction change here; a blink already running keeps its order
        // until startBlink is called again.
        if (arrow1 != null && arrow2 != null && arrow3 != null) {
            direction = 0;
            arrow1.setBackgroundResource(R.drawable.arrow_up);
            arrow2.setBackgroundResource(R.drawable.arrow_up);
            arrow3.setBackgroundResource(R.drawable.arrow_up);
        }
        // Returning this allows chaining such as setUp().startBlink().
        return this;
    }

    /**
     * 箭头向下
     */
    public ArrowView setDown() {
        if (arrow1 != null && arrow2 != null && arrow3 != null) {
            direction = 2;
            arrow1.setBackgroundResource(R.drawable.arrow_down);
            arrow2.setBackgroundResource(R.drawable.arrow_down);
            arrow3.setBackgroundResource(R.drawable.arrow_down);
        }
        return this;
    }

    //箭头移动,实现透明度的渐变
    public void startBlink() {
        if (arrow1 != null && arrow2 != null && arrow3 != null) {
            //确定谁处于什么状态
            if (direction == 2) {//向下
                // Downward order starts with arrow1.
                phase1 = true;
                phase2 = false;
                phase3 = false;
            } else {//向上
                // Upward order starts with arrow3, which falls through to the phase3 branch on the
                // first tick.
                phase1 = false;
                phase2 = false;
                phase3 = true;
            }
            //开启计时器
            timer = new CountDownTimer(1200, 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Only one branch runs per tick, chosen by whichever phase holds the token.
                    if (phase1) {
                        //确定谁处于什么状态
                        if (direction == 2) {//向下
                            phase1 = false;
                            phase2 = true;
                            phase3 = false;
                        } else {//向上
                            phase1 = false;
                            phase2 = false;
                            phase3 = false;
                        }
                        //创建动画,0.1-1即从近乎透明到不透明
                        animation1 = new AlphaAnimation(0.1f, 1.0f);
                        //指定动画重复的次数
                        //负数和Integer.MAX_VALUE为无限播放
                        animation1.setRepeatCount(Integer.MAX_VALUE);
                        //指定动画的播放模式
                        //RESTART是重新播放,REVERSE是倒着播放
                        animation1.setRepeatMode(AlphaAnimation.REVERSE);
                        //指定播放时间
                        animation1.setDuration(500);
                        //指定动画是否停留在结束位置
                        animation1.setFillAfter(true);
                        //监听播放的各种状态
                        listener1 = new Animation.AnimationListener() {
                            // All three callbacks are empty, so attaching this listener adds no
                            // behaviour to the fade.
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        animation1.setAnimationListener(listener1);
                        // Each fade runs from alpha 0.1 to 1.0 over 500 ms and then reverses, so
                        // one full pulse takes 1000 ms. Starting the arrows 300 ms apart makes
                        // their peaks fall at staggered times.
                        arrow1.startAnimation(animation1);
                    } else if (phase2) {
                        //确定谁处于什么状态
                        if (direction == 2) {//向下
                            // Going down, the token passes from arrow2 to arrow3.
                            phase1 = false;
                            phase2 = false;
                            phase3 = true;
                        } else {//向上
                            // Going up, the token passes from arrow2 to arrow1, the last arrow in
                            // that order.
                            phase1 = true;
                            phase2 = false;
                            phase3 = false;
                        }
                        //创建动画,0.1-1即从近乎透明到不透明
                        animation2 = new AlphaAnimation(0.1f, 1.0f);
                        //指定动画重复的次数
                        //负数和Integer.MAX_VALUE为无限播放
                        animation2.setRepeatCount(Integer.MAX_VALUE);
                        //指定动画的播放模式
                        //RESTART是重新播放,REVERSE是倒着播放
                        animation2.setRepeatMode(AlphaAnimation.REVERSE);
                        //指定播放时间
                        animation2.setDuration(500);
                        //指定动画是否停留在结束位置
                        animation2.setFillAfter(true);
                        //监听播放的各种状态
                        listener2 = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        };
                        animation2.setAnimationListener(listener2);
                        arrow2.startAnimation(animation2);
                    } else if (phase3) {
                        //确定谁处于什么状态
                        if (direction == 2) {//向下
                            // This is the last step going down. With every phase false, any later
                            // ticks match no branch and do nothing.
                            phase1 = false;
                            phase2 = false;
                            phase3 = false;
                        } else {//向上
                            phase1 = false;
                            phase2 = true;
                            phase3 = false;
                        }
                        //创建动画,0.1-1即从近乎透明到不透明
                        animation3 = new AlphaAnimation(0.1f, 1.0f);
                        //指定动画重复的次数
                        //负数和Integer.MAX_VALUE为无限播放
                        animation3.setRepeatCount(Integer.MAX_VALUE);
                        //指定动画的播放模式
                        //RESTART是重新播放,REVERSE是倒着播放
                        animation3.setRepeatMode(AlphaAnimation.REVERSE);
                        //指定播放时间
                        animation3.setDuration(500);
                        //指定动画是否停留在结束位置
                        animation3.setFillAfter(true);
                        //监听播放的各种状态
                        listener3 = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        };
                        animation3.setAnimationListener(listener3);
                        arrow3.startAnimation(animation3);
                    }
                }

                // The timer ending stops nothing: the fades repeat Integer.MAX_VALUE times, so
                // only stopBlink ends them.
                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    //箭头静止
    public void stopBlink() {
        // This acts on whichever animations the timer has created so far, and cancels the timer
        // so that it starts no more.
        if (arrow1 != null && arrow2 != null && arrow3 != null) {
            //重置状态
            phase1 = false;
            // Clearing the token keeps a tick that still fires before the cancel below from
            // starting another arrow.
            phase2 = false;
            phase3 = false;
            //停止动画
            if (animation1 != null) animation1.setAnimationListener(null);
            if (animation2 != null) animation2.setAnimationListener(null);
            if (animation3 != null) animation3.setAnimationListener(null);
            listener1 = null;
            listener2 = null;
            listener3 = null;
            // clearAnimation removes each fade from its view, whichever of the three the timer had
            // reached.
            arrow1.clearAnimation();
            arrow2.clearAnimation();
            arrow3.clearAnimation();
            if (animation1 != null) animation1.cancel();
            if (animation2 != null) animation2.cancel();
            if (animation3 != null) animation3.cancel();
            // With the animations nulled, a second stopBlink only clears the arrows and cancels
            // the timer again.
            animation1 = null;
            animation2 = null;
            animation3 = null;
            //停止计时器
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
