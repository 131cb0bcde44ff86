package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.raldalix.common.utils.SpUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;
import standin.Store;

/**
 * Home against the stand-ins: the default robot and its online state, the unread count, the
 * first-run guide and the flavor's entries, story mode, and the checks made before a
 * robot command (no default robot, robot offline).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static final int ROBOT = 7;

    /**
     * Full text of the default-robot line, i.e. the label followed by the robot's name and its
     * online or offline word.
     */
    private static String defaultRobotText(Activity home) {
        return ((TextView) home.findViewById(R.id.txt_default_robot)).getText().toString();
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void showsTheDefaultRobotOnlineTheUnreadCountAndTheGuide() {
        // Set before start so that Home treats this as a first launch and shows the guide mask.
        AppState.firstOpenApp = true; // a first start
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        String name = StandIns.store().robot(ROBOT).nickname;
        // Names of 8 or more characters are cut to 8 plus "...", so even an 8-character name gets
        // the ellipsis; a 10-character name "ABCDEFGHIJ" becomes "ABCDEFGH...".
        String shown = name.length() >= 8 ? name.substring(0, 8) + "..." : name;
        AppHost.await("the default robot online", () -> defaultRobotText(home).equals(
                home.getString(R.string.activity_home_default_robot) + shown + " " + home.getString(R.string.robot_online)));

        // the flavor's entries (HyAndroidHoneyBot): control the robot, and story mode apart
        assertEquals(home.getString(R.string.activity_home_control_robot_txt),
                ((TextView) home.findViewById(R.id.xtv_control)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_story_mode).getVisibility());

        // the guide shows on the first start and closes for good
        View close = home.findViewById(R.id.img_btn_guide_close);
        assertNotNull(close);
        close.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.layout_guide_mask).getVisibility());
        // The closed guide is persisted as false, so a later start does not show it again.
        assertFalse(SpUtils.getInstance().getBoolean("SP_FIRST_OPEN_APP", true));

        // a message from the robot to the family group counts as unread
        TextView unread = home.findViewById(R.id.txt_un_read_num);
        // A hidden badge counts as 0, so one new message must make it visible showing "1"; a
        // visible "3" must become "4".
        int before = unread.getVisibility() == View.VISIBLE ? Integer.parseInt(unread.getText().toString()) : 0;
        StandIns.robotPeer(ROBOT).postText("hello from the robot");
        AppHost.await("the unread count", () -> unread.getVisibility() == View.VISIBLE
                && unread.getText().toString().equals(String.valueOf(before + 1)));

        // a robot that stops answering shows offline when Home asks again
        StandInRobot robot = StandIns.robot(ROBOT);
        robot.setOnline(false);
        try {
            // Home reads the robot's state again when it returns to the front, which is what lets
            // the offline state show.
            AppHost.leaveAndReturn(home);
            AppHost.await("the robot offline", () -> defaultRobotText(home).endsWith(" " + home.getString(R.string.robot_offline)));
        } finally {
            robot.setOnline(true);
        }
    }

    @Test
    public void arrowsStoppedAsTheyStartStayStill() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        View first = home.findViewById(R.id.arrow_1), last = home.findViewById(R.id.arrow_3);
        AppHost.await("the first arrow blinking", () -> first.getAnimation() != null);

        home.findViewById(R.id.ArrowView).performClick();
        // Opening the next screen pauses Home, which must clear the blinking arrows' animations.
        AppHost.next(home); // Home pauses
        // Runs a second of main-looper time so that any animation still scheduled would have
        // started before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(first.getAnimation());
        assertNull(last.getAnimation());
    }

    @Test
    public void withoutADefaultRobotSaysSo() {
        Store store = StandIns.store();
        String phone = "13700000009";
        // Registers the account only when absent, since the store may already hold it from an
        // earlier test; that account has no default robot.
        if (store.find(phone) == null) store.register(phone, Store.md5Hex(AppHost.PASSWORD));
        Activity home = AppHost.start(phone, AppHost.PASSWORD);
        String noRobot = home.getString(R.string.activity_home_no_default_robot);
        AppHost.await("no default robot", () -> defaultRobotText(home).equals(
                home.getString(R.string.activity_home_default_robot) + noRobot));

        home.findViewById(R.id.layout_control).performClick();
        AppHost.await("the no-default-robot dialog", () -> LoginTest.dialogSaying(noRobot) != null);
        // The no-robot check must stop Home from starting the control screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void storyModeStartsOnTheRobot() {
        StandInRobot robot = StandIns.robot(ROBOT);
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        AppHost.await("the robot online", () -> defaultRobotText(home).endsWith(" " + home.getString(R.string.robot_online)));
        // Captured so a new command is detected by identity, because lastPlay may still hold a
        // command from an earlier test.
        Cc.PB_Play before = robot.lastPlay();

        home.findViewById(R.id.txt_story_mode).performClick();
        AppHost.await("the story command on the robot", () -> robot.lastPlay() != null && robot.lastPlay() != before);
        // The story command is a play with this title, an empty location and audio media.
        assertEquals("STORY_MACHINE", robot.lastPlay().getTitle());
        assertEquals("", robot.lastPlay().getLocation());
        assertEquals(Cc.EMediaType.E_Audio, robot.lastPlay().getMediaType());
        AppHost.await("the success dialog", () -> LoginTest.dialogSaying(home.getString(R.string.success)) != null);
        // The robot's reported activity must become "story" once it has accepted the command.
        AppHost.await("the robot telling its story", () -> "story".equals(StatusActivityTest.device().doing));
    }

    @Test
    public void storyModeWithTheRobotOfflineSaysSo() {
        StandInRobot robot = StandIns.robot(ROBOT);
        robot.setOnline(false);
        try {
            Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
            AppHost.await("the robot offline", () -> defaultRobotText(home).endsWith(" " + home.getString(R.string.robot_offline)));
            Cc.PB_Play before = robot.lastPlay();

            home.findViewById(R.id.txt_story_mode).performClick();
            AppHost.await("the robot-offline dialog", () -> LoginTest.dialogSaying(home.getString(R.string.activity_options_robot_offline)) != null);
            // The same object means the offline check sent no play command at all.
            assertSame(before, robot.lastPlay());

            // the robot coming online is pushed to Home
            robot.setOnline(true);
            AppHost.await("the robot online", () -> defaultRobotText(home).endsWith(" " + home.getString(R.string.robot_online)));
        } finally {
            // Also reached when an earlier await fails before the robot was set online again.
            robot.setOnline(true);
        }
    }
}
