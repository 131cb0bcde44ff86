package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.ColorArcProgressBar;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;

/**
 * The robot's status screen, opened from Home: what the robot is doing, its battery and its
 * storage as the robot reports them when asked (CC 4/5) and when it pushes them, and its offline
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    private static final int ROBOT = 7;

    static StandInRobot.Device device() {
        for (StandInRobot.Device d : StandIns.store().seed().devices) {
            if (d.uid == ROBOT) return d;
        }
        throw new AssertionError("no robot " + ROBOT);
    }

    private static Activity openStatus() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        home.findViewById(R.id.ArrowView).performClick();
        assertEquals(R.anim.in_from_top, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        return AppHost.next(home);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int batteryImage(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.img_battery)).getDrawable()).getCreatedFromResId();
    }

    /** The storage arc's total and used values (the arc draws them; it has no getters). */
    private static float arc(Activity a, String field) {
        try {
            Field f = ColorArcProgressBar.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getFloat(a.findViewById(R.id.bar1));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void showsWhatTheRobotIsDoingItsBatteryAndStorage() {
        StandInRobot robot = StandIns.robot(ROBOT);
        StandInRobot.Device d = device();
        String doing, detail;
        int electricity;
        synchronized (robot) {
            doing = d.doing;
            detail = d.detail;
            electricity = d.electricity;
            d.doing = "reading";
            d.detail = "a book";
            d.electricity = 50;
        }
        try {
            Activity status = openStatus();
            AppHost.await("the status the robot reports", () -> text(status, R.id.txt_doing).equals("reading\na book")
                    && text(status, R.id.txt_battery).equals("50 %"));
            assertEquals(R.drawable.activity_status_battery_nomal, batteryImage(status));
            assertEquals(d.storage, arc(status, "maxValue"), 0f);
            // the arc sweeps to the used storage
            AppHost.await("the used storage", () -> arc(status, "currentValue") == d.usedstorage);

            // the robot's own push (CC 5) updates the screen, also after a sub-screen
            AppHost.leaveAndReturn(status);
            synchronized (robot) {
                d.doing = "charging";
                d.detail = "";
                d.electricity = 20;
            }
            // pushed again until shown: the status fetched on return may land after a first push
            AppHost.await("the pushed status", () -> {
                robot.pushStatus();
                return text(status, R.id.txt_doing).equals("charging\n") && text(status, R.id.txt_battery).equals("20 %");
            });
            assertEquals(R.drawable.activity_status_battery_warn, batteryImage(status));

            // the arrow closes it, sliding up
            status.findViewById(R.id.ArrowView).performClick();
            assertTrue(status.isFinishing());
            assertEquals(R.anim.in_from_bottom, shadowOf(status).getPendingTransitionEnterAnimationResourceId());
        } finally {
            synchronized (robot) {
                d.doing = doing;
                d.detail = detail;
                d.electricity = electricity;
            }
        }
    }

    @Test
    public void showsTheRobotOffline() {
        StandInRobot robot = StandIns.robot(ROBOT);
        robot.setOnline(false);
        try {
            Activity status = openStatus();
            AppHost.await("the robot offline", () -> text(status, R.id.txt_battery).equals(status.getString(R.string.activity_status_robot_offline)));
            assertEquals(R.drawable.activity_status_battery_warn, batteryImage(status));
        } finally {
            robot.setOnline(true);
        }
    }
}
