/*
 * Turns a square on-screen pad into a joystick that sends movement commands to the robot. Touches
 * on the control layout go to a GestureDetector whose down, show-press, long-press and scroll
 * callbacks call moveJoystick. moveJoystick clamps the knob image inside the pad, picks one of
 * four directions and sends it through CcRequests.moveControl. Lifting the finger recenters the
 * knob and sends a stop. Pad size, knob size and centre point are measured once in
 * onWindowFocusChanged and shared by those methods, and entering and leaving the screen are
 * reported to AccountManager as TELECONTROL IN and OUT.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc.EMoveDirection;

import android.graphics.Point;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ControlRobotActivity extends BaseActivity {

    private RelativeLayout controlLayout;
    private ImageView centerImage;
    private GestureDetector gestureDetector;
    /**
     * Set to false after the first measurement so that later focus changes keep the stored sizes.
     */
    private boolean needsLayout = true;
    private Point centerPoint;
    private float controlSize;
    private float centerSize;
    /**
     * lastDirection and lastSendTime together throttle repeats of the same direction in
     * moveJoystick.
     */
    private EMoveDirection lastDirection;
    private long lastSendTime;

    private View.OnClickListener clickListener = v -> finish();

    /**
     * Needs centerPoint, controlSize and centerSize from onWindowFocusChanged. Example with a 400
     * px pad and a 100 px knob: the centre is (200,200) and maxDistance is 150. A touch at
     * (400,200) is 200 away, so the knob centre is pulled to (350,200), its top-left is set to
     * (300,150), and the direction is E_Right.
     */
    private void moveJoystick(float posX, float posY) {
        final double distanceToView = Math.sqrt(Math.abs((posX - centerPoint.x) * (posX - centerPoint.x) + (posY - centerPoint.y) * (posY - centerPoint.y)));
        final double maxDistance = (controlSize - centerSize) / 2;
        // 计算图像坐标
        double imageX = posX;
        double imageY = posY;
        if (distanceToView > maxDistance) {
            imageX = centerPoint.x + (posX - centerPoint.x) * maxDistance / distanceToView;
            imageY = centerPoint.y + (posY - centerPoint.y) * maxDistance / distanceToView;
        }

        EMoveDirection direction;
        // The larger offset decides the axis, and an exact diagonal tie falls to the vertical
        // branch. Screen y grows downward, so a touch below the centre means E_Backward.
        if (Math.abs(posX - centerPoint.x) > Math.abs(posY - centerPoint.y)) {
            if (posX > centerPoint.x)
                direction = EMoveDirection.E_Right;
            else
                direction = EMoveDirection.E_Left;
        } else {
            if (posY > centerPoint.y)
                direction = EMoveDirection.E_Backward;
            else
                direction = EMoveDirection.E_Forward;
        }
        // A new direction is sent at once. The same direction is resent only if more than 500 ms
        // have passed since the previous event, and lastSendTime moves on every event. So events
        // at 0, 300 and 600 ms send once, and one more event after a 600 ms pause sends again.
        final long now = System.currentTimeMillis();
        if (lastDirection != direction) {
            lastDirection = direction;
            lastSendTime = now;
            sendDirection(direction);
        } else {
            if (now - lastSendTime > 500) {
                sendDirection(direction);
            }
            lastSendTime = now;
        }

        // setX and setY place the view's top-left corner, so half the knob size is subtracted from
        // the knob's centre.
        double x = imageX - centerSize / 2;
        double y = imageY - centerSize / 2;
        centerImage.setX((float) x);
        centerImage.setY((float) y);
    }

    private void sendDirection(EMoveDirection eMoveDirection) {
        // Bound until PAUSE, so pending commands are dropped once the screen is paused. A null or
        // false reply shows ":-1" and a thrown error shows ":-2".
        CcRequests.moveControl(eMoveDirection)
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean result) -> {
                    if (result == null || !result) {
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                        LogUtils.e(logEnabled, localClassName, ":-1:");
                    }
                }, (Throwable throwable) -> {
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                    LogUtils.e(logEnabled, localClassName, ":-2:" + throwable.getMessage());
                });
    }

    /**
     * Uses controlSize for both axes, which matches the square pad taken in onWindowFocusChanged.
     */
    private void resetCenterImage() {
        float x = controlSize / 2 - centerSize / 2;
        float y = controlSize / 2 - centerSize / 2;
        centerImage.setX(x);
        centerImage.setY(y);
        sendDirection(EMoveDirection.E_Stop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_control_robot);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            centerImage = (ImageView) findViewById(R.id.img_center);
            controlLayout = (RelativeLayout) findViewById(R.id.control);
            if (controlLayout != null) {
                // The recenter and stop happen before the event reaches the detector.
                // gestureDetector is created further down in onCreate, but it is used only once a
                // touch arrives.
                controlLayout.setOnTouchListener((view, motionEvent) -> {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        resetCenterImage();
                    }
                    return gestureDetector.onTouchEvent(motionEvent);
                });
            }
            gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    moveJoystick(motionEvent.getX(), motionEvent.getY());
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    moveJoystick(motionEvent.getX(), motionEvent.getY());
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    // Follows the current event, motionEvent1, not the event where the scroll
                    // started.
                    moveJoystick(motionEvent1.getX(), motionEvent1.getY());
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {
                    moveJoystick(motionEvent.getX(), motionEvent.getY());
                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }
            });
            // After a long press the detector reports no more scrolls, so a finger held still and
            // then moved would no longer steer.
            gestureDetector.setIsLongpressEnabled(false);
            // Paired with the "OUT" report in onDestroy, which checks the same needsEntryScreen
            // condition, so each IN gets one OUT.
            AccountManager.reportApkBehavior(this, "TELECONTROL", "IN");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AppState.needsEntryScreen)
            AccountManager.reportApkBehavior(this, "TELECONTROL", "OUT");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are only known after layout, so they are read on the first focus gain, and
        // needsLayout stops later focus changes from measuring again. The width serves for both
        // axes, so the control is taken to be square.
        if (hasFocus && needsLayout) {
            controlSize = controlLayout.getWidth();
            centerSize = centerImage.getWidth();
            centerPoint = new Point((int) controlSize / 2, (int) controlSize / 2);
            needsLayout = false;
        }
    }
}
