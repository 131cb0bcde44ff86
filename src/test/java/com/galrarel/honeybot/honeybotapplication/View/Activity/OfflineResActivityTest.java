/*
 * Drives the app from login through Home's arrow to the status screen and on to the offline-files
 * screen, checking that screen against robot 7's device file list from StandIns. The helpers rows
 * and row read the RecyclerView's attached children, so each check first waits with AppHost.await
 * until the list reaches the state it expects. The first test lists, plays and deletes files, and
 * its finally block puts the deleted entry back because the device data outlives the test. The
 * second test turns the robot offline, expects a dialog and no new screen, and turns the robot
 * back online whatever happens.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;

/**
 * The robot's offline files, from Home through the status screen: listed page by page
 * (CC 8/9), one played on the robot (CC 1), one deleted (CC 10); and the robot-offline check.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineResActivityTest {

    /**
     * Uid of the robot looked up from StandIns in both tests.
     */
    private static final int ROBOT = 7;

    /**
     * Logs in with the host's phone and password, taps Home's arrow and returns the activity that
     * tap started, which is the status screen.
     */
    private static Activity openStatus() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        home.findViewById(R.id.ArrowView).performClick();
        return AppHost.next(home);
    }

    /** The rows' titles, in order (the end row shows have_no_data). */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so the comparisons assume every row fits in the
        // laid-out list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txt_title);
            // The end row has no txt_title, so its text comes from txt_message_time; a row with
            // neither view would throw a NullPointerException here.
            if (title == null) title = row.findViewById(R.id.txt_message_time);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(Activity a, String title) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txt_title);
            // Matches the first row whose title is exactly equal; the end row is passed over
            // because it has no txt_title.
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // The failure message lists the current titles so a mismatch can be seen.
        throw new AssertionError("no row " + title + " in " + rows(a));
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void listsPlaysAndDeletesTheRobotsFiles() {
        StandInRobot robot = StandIns.robot(ROBOT);
        StandInRobot.Device d = StatusActivityTest.device();
        List<StandInRobot.FileEntry> files;
        // The test holds the robot's lock whenever it touches d.files, so this copy is a steady
        // snapshot while the app may be changing the list.
        synchronized (robot) {
            files = new ArrayList<>(d.files);
        }
        List<String> expected = new ArrayList<>();
        // The expected order is the device's file order followed by the end row, for example three
        // names and then have_no_data.
        for (StandInRobot.FileEntry f : files) expected.add(f.name);

        Activity status = openStatus();
        // A battery text ending in " %" means the status screen has heard from the robot, which
        // must happen before the files screen is opened.
        AppHost.await("the robot online", () -> ((TextView) status.findViewById(R.id.txt_battery)).getText().toString().endsWith(" %"));
        status.findViewById(R.id.img_offline_res).performClick();
        Activity offline = AppHost.next(status);
        String end = offline.getString(R.string.have_no_data);
        expected.add(end);
        // the seeded robot pages its 3 files 2 at a time, so this takes two requests
        AppHost.await("every page", () -> rows(offline).contains(end));
        assertEquals(expected, rows(offline));

        StandInRobot.FileEntry first = files.get(0);
        row(offline, first.name).findViewById(R.id.img_play).performClick();
        // Waits until the robot's last play command points at the first file's uri; the title and
        // media type are then checked on that same command.
        AppHost.await("the play command on the robot", () -> robot.lastPlay() != null && robot.lastPlay().getLocation().equals(first.uri));
        Cc.PB_Play play = robot.lastPlay();
        assertEquals(first.name, play.getTitle());
        assertEquals(Cc.EMediaType.E_Audio, play.getMediaType());
        AppHost.await("the success dialog", () -> LoginTest.dialogSaying(offline.getString(R.string.success)) != null);
        LoginTest.dialogSaying(offline.getString(R.string.success)).dismiss();

        // The last file is deleted; the finally block re-adds it and its size to usedstorage,
        // whether or not the assertions passed.
        StandInRobot.FileEntry last = files.get(files.size() - 1);
        try {
            row(offline, last.name).findViewById(R.id.img_del).performClick();
            AppHost.await("the row gone", () -> !rows(offline).contains(last.name));
            synchronized (robot) {
                for (StandInRobot.FileEntry f : d.files) assertNotEquals(last.uri, f.uri);
            }
            // One row fewer than expected, and the end row is still counted.
            assertEquals(expected.size() - 1, rows(offline).size());
        } finally {
            synchronized (robot) {
                // The contains check stops a failed delete from adding the entry a second time.
                if (!d.files.contains(last)) {
                    d.files.add(last);
                    d.usedstorage += last.size;
                }
            }
        }
    }

    @Test
    public void withTheRobotOfflineDoesNotOpen() {
        StandInRobot robot = StandIns.robot(ROBOT);
        // Set before the status screen opens; the finally block brings the robot back online for
        // later tests.
        robot.setOnline(false);
        try {
            Activity status = openStatus();
            AppHost.await("the robot offline", () -> ((TextView) status.findViewById(R.id.txt_battery)).getText().toString()
                    .equals(status.getString(R.string.activity_status_robot_offline)));
            status.findViewById(R.id.img_offline_res).performClick();
            AppHost.await("the robot-offline dialog", () -> LoginTest.dialogSaying(status.getString(R.string.activity_options_robot_offline)) != null);
            // The tap must not have started any activity.
            assertNull(shadowOf(status).getNextStartedActivity());
        } finally {
            robot.setOnline(true);
        }
    }
}
