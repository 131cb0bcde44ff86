package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc.EMoveDirection;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;

/**
 * Driving the robot with the joystick, opened from Home: each direction reaches the robot
 * as CC 3, the same direction again only after more than 500 ms, and lifting the finger stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlRobotActivityTest {

    private static final int ROBOT = 7;

    private static Activity openControl() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        AppHost.await("the robot online", () -> ((TextView) home.findViewById(R.id.txt_default_robot)).getText().toString()
                .endsWith(" " + home.getString(R.string.robot_online)));
        home.findViewById(R.id.layout_control).performClick();
        Activity control = AppHost.next(home);
        View pad = control.findViewById(R.id.control);
        AppHost.await("the joystick laid out", () -> pad.getWidth() > 0);
        control.onWindowFocusChanged(true); // the window gets its focus once laid out, as on a device
        return control;
    }

    /** One touch on the joystick at (x, y) from its centre. */
    private static void touch(View pad, long downTime, int action, float x, float y) {
        float c = pad.getWidth() / 2f;
        AppHost.touch(pad, downTime, action, c + x, c + y);
    }

    /** Lets time pass, on the device's clock and the wall clock. */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<EMoveDirection> movesSince(StandInRobot robot, int from) {
        List<EMoveDirection> all = robot.moves();
        return all.subList(Math.min(from, all.size()), all.size());
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void drivesTheRobotAndStopsOnRelease() {
        StandInRobot robot = StandIns.robot(ROBOT);
        Activity control = openControl();
        View pad = control.findViewById(R.id.control);
        View knob = control.findViewById(R.id.img_center);
        int from = robot.moves().size();

        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 0);
        touch(pad, down, MotionEvent.ACTION_MOVE, 110, 20); // the same direction at once: not sent again
        AppHost.await("right", () -> movesSince(robot, from).size() == 1);
        later(600);
        touch(pad, down, MotionEvent.ACTION_MOVE, 100, -10); // the same direction after 500 ms: sent again
        AppHost.await("right again", () -> movesSince(robot, from).size() == 2);
        touch(pad, down, MotionEvent.ACTION_MOVE, 10, -100);
        AppHost.await("forward", () -> movesSince(robot, from).size() == 3);
        touch(pad, down, MotionEvent.ACTION_UP, 10, -100);
        AppHost.await("stop", () -> movesSince(robot, from).size() == 4);
        assertEquals(Arrays.asList(EMoveDirection.E_Right, EMoveDirection.E_Right, EMoveDirection.E_Forward, EMoveDirection.E_Stop),
                movesSince(robot, from));
        // the knob is back in the middle
        assertEquals((pad.getWidth() - knob.getWidth()) / 2f, knob.getX(), 0.5f);
    }

    @Test
    public void aFingerHeldStillThenMovedTurnsTheRobot() {
        StandInRobot robot = StandIns.robot(ROBOT);
        Activity control = openControl();
        View pad = control.findViewById(R.id.control);
        int from = robot.moves().size();

        long down = SystemClock.uptimeMillis();
        touch(pad, down, MotionEvent.ACTION_DOWN, 100, 0);
        AppHost.await("right", () -> movesSince(robot, from).size() == 1);
        later(700); // held past a long press
        touch(pad, down, MotionEvent.ACTION_MOVE, 10, -100);
        AppHost.await("forward", () -> movesSince(robot, from).size() == 2);
        assertEquals(EMoveDirection.E_Forward, movesSince(robot, from).get(1));
    }

    @Test
    public void aMoveThatDoesNotReachTheRobotIsReported() {
        StandInRobot robot = StandIns.robot(ROBOT);
        Activity control = openControl();
        View pad = control.findViewById(R.id.control);
        robot.setOnline(false);
        try {
            long down = SystemClock.uptimeMillis();
            touch(pad, down, MotionEvent.ACTION_DOWN, 0, 100);
            String busy = control.getString(R.string.internet_busy) + ":-1";
            AppHost.await("the busy toast", () -> busy.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            robot.setOnline(true);
        }
    }
}
