package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.RadarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.SocketServer;
import standin.StandIns;

/**
 * The study report and its detail from the options, against the seeded matrix and
 * robot 7's daily report (web-seed.json); the usage reports of the screens on the way reach
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyReportActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Whether user 6 reported this since the first `since` reports. */
    private static boolean reported(int since, String function, String operation) {
        List<SocketServer.Report> all = StandIns.socketServer().reports();
        for (SocketServer.Report r : all.subList(since, all.size())) {
            if (r.uid == 6 && function.equals(r.function) && operation.equals(r.operation)) return true;
        }
        return false;
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void showsTheFiveSumsAndEachTypesMinutes() {
        int since = StandIns.socketServer().reports().size();
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        AppHost.await("the default robot", () -> text(home, R.id.txt_default_robot).endsWith(home.getString(R.string.robot_online)));
        home.findViewById(R.id.img_option).performClick();
        Activity options = AppHost.next(home);
        options.findViewById(R.id.layout_study_report).performClick();
        Activity report = AppHost.next(options);

        // minutes per matrix: 29 → 10, 41 → 20, 51 → 5, 61 → 15 + 4; times each node's weights
        int[] values = {R.id.txt_health, R.id.txt_language, R.id.txt_science, R.id.txt_society, R.id.txt_art};
        AppHost.await("the sums", () -> !"0".equals(text(report, R.id.txt_language)));
        List<String> sums = new ArrayList<>();
        for (int id : values) sums.add(text(report, id));
        assertEquals(Arrays.asList("25", "118", "30", "25", "92"), sums);
        assertEquals("健康 语言 科学 社会 艺术", String.join(" ", text(report, R.id.txt_health_title), text(report, R.id.txt_language_title),
                text(report, R.id.txt_science_title), text(report, R.id.txt_society_title), text(report, R.id.txt_art_title)));
        // the radar is scaled to the largest sum and draws its five labelled icons
        RadarView radar = report.findViewById(R.id.radar_data);
        assertEquals(118f, radar.getMaxValue(), 0f);
        radar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        radar.layout(0, 0, 600, 600);
        radar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        // the usage reports of the screens on the way: login, Home, the report
        AppHost.await("the usage reports", () -> reported(since, "ACCOUNT_LOGIN_OUT", "IN")
                && reported(since, "SYSTEM_START_QUIT", "IN") && reported(since, "STUDY_REPORT", "ONCE"));

        report.findViewById(R.id.btn_report_detail).performClick();
        Activity detail = AppHost.next(report);
        assertTrue(AppHost.texts(detail), AppHost.texts(detail).contains(
                "AR\n西沙群岛\n10\n视频\n动画英语\n20\n运动\n跟我做操\n5\n音频\n儿歌\n19\n"));
    }
}
