package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.BannerLayout;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.raldalix.Web.AppResources;
import com.raldalix.Web.WebActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;

/**
 * Music from Home against the stand-ins: browse the catalogue (music-proxy.example and
 * iot-ai.tuling123.com), search it, play a track on the stand-in robot (CC 1) and steer it from
 * the now-playing popup, and the old music screen (banners and story albums from
 * windows-api.example).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private static final int ROBOT = 7;

    /** Home, then its music entry. */
    private static Activity openMusic() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        home.findViewById(R.id.layout_music).performClick();
        Activity music = AppHost.next(home);
        assertTrue(music instanceof XMusicMainActivity);
        return music;
    }

    /** Music home → category 儿歌 → album 儿歌精选: its first page of tracks. */
    private static Activity openAlbum() {
        return openAlbumFrom(openMusic());
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void categoriesAndAlbumsFillAndAnAlbumsTracksPage() {
        Activity music = openMusic();
        waitFor("categories, hottest and latest albums", () -> {
            String shown = AppHost.texts(music);
            return shown.contains("国学") && shown.contains("节日儿歌") && shown.contains("三字经")
                    && shown.contains(music.getString(R.string.music_album_hottest));
        });
        String shown = AppHost.texts(music);
        assertTrue(shown, shown.contains("儿歌") && shown.contains("故事"));

        Activity tracks = openAlbumFrom(music);
        String header = AppHost.texts(tracks);
        assertTrue(header, header.contains("儿歌精选，陪宝宝一起唱") && header.contains("小星星"));

        pullUp(tracks);
        waitFor("the second page", () -> AppHost.texts(tracks).contains("共17首"));
        pullUp(tracks);
        waitFor("the end of the album", () -> AppHost.texts(tracks).contains(tracks.getString(R.string.label_music_end)));
        assertTrue(AppHost.texts(tracks).contains("共17首"));
    }

    @Test
    public void searchFindsAnAlbumAndATrackOrNothing() throws InterruptedException {
        Activity music = openMusic();
        // the header's search opens once the categories have come
        waitFor("the categories", () -> AppHost.texts(music).contains("国学"));
        click(music, music.getString(R.string.label_search_hint));
        Activity search = AppHost.next(music);
        assertTrue(search instanceof MusicSearchActivity);

        // Enter again while the first search is in flight starts no second one
        enter(search, "摇啊摇");
        enter(search, "摇篮");
        waitFor("the first search's track", () -> AppHost.texts(search).contains("摇啊摇")
                && search.findViewById(R.id.tv_search_operate).isClickable());
        // the second search's replies, had it started, land meanwhile
        Thread.sleep(500);
        settle();
        RecyclerView results = search.findViewById(R.id.recycler_search_result);
        assertEquals(1, results.getAdapter().getItemCount());
        type(search, "摇篮");
        waitFor("both result groups", () -> {
            String shown = AppHost.texts(search);
            return shown.contains(search.getString(R.string.music_search_album)) && shown.contains(search.getString(R.string.music_search_audio));
        });
        // albums on top, then tracks: album 摇篮曲 (106) and track 摇篮曲 (1105)
        assertEquals(2, results.getAdapter().getItemCount());
        String shown = AppHost.texts(search);
        assertTrue(shown, shown.indexOf(search.getString(R.string.music_search_album)) < shown.indexOf(search.getString(R.string.music_search_audio)));
        assertTrue(shown, shown.contains("摇篮曲"));
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_result).getVisibility());

        // the track found plays on the robot; "previous" at this search's first track sends it
        // again, not the track of the search before
        StandInRobot robot = StandIns.robot(ROBOT);
        View row = find(results.getChildAt(1), "摇篮曲");
        while (row.findViewById(R.id.img_play) == null) row = (View) row.getParent();
        row.findViewById(R.id.img_play).performClick();
        okDialog(search.getString(R.string.success));
        waitFor("the track on the robot", () -> robot.lastPlay() != null && "-1@-1@1105".equals(robot.lastPlay().getLocation()));
        Cc.PB_Play first = robot.lastPlay();
        search.findViewById(R.id.iv_last).performClick();
        okDialog(search.getString(R.string.success));
        waitFor("previous on the robot", () -> robot.lastPlay() != first);
        assertEquals("-1@-1@1105", robot.lastPlay().getLocation());

        // the album found (listed first) plays whole on the robot
        click(search, "摇篮曲");
        Activity album = AppHost.next(search);
        assertTrue(album instanceof MusicAudioActivity);
        waitFor("the album's tracks", () -> AppHost.texts(album).contains("共1首"));
        album.findViewById(R.id.btn_play_all).performClick();
        okDialog(album.getString(R.string.success));
        waitFor("the album on the robot", () -> "-1@106@-1".equals(robot.lastPlay().getLocation()));

        type(search, "没有这首歌");
        // the line shows at the first empty answer, the button comes back at the second
        waitFor("the no-result line", () -> search.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE
                && search.findViewById(R.id.tv_search_operate).isClickable());
        assertEquals(0, results.getAdapter().getItemCount());
        // a query that reports no results before the other one has is no error
        assertTrue(ShadowLog.getLogsForTag("MusicSearchActivity").stream().noneMatch(l -> l.type == Log.ERROR));
    }

    @Test
    public void playATrackOnTheRobotThenPauseAndNext() {
        Activity tracks = openAlbum();
        StandInRobot robot = StandIns.robot(ROBOT);

        click(tracks, "小星星");
        okDialog(tracks.getString(R.string.success));
        // category 1 (from the category screen) @ album 101 @ track 1001, named for the robot
        waitFor("the robot playing", () -> robot.lastPlay() != null && "1@101@1001".equals(robot.lastPlay().getLocation()));
        assertEquals("小星星", robot.lastPlay().getTitle());
        assertTrue(robot.toString(), robot.toString().contains("doing=playing 小星星"));
        View popup = tracks.findViewById(R.id.rl_music_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("小星星", ((TextView) tracks.findViewById(R.id.tv_audio_name)).getText().toString());

        tracks.findViewById(R.id.iv_pause).performClick();
        waitFor("the robot paused", () -> "STORY_PAUSE".equals(robot.lastPlay().getTitle()));
        assertEquals("1@101@1001", robot.lastPlay().getLocation());
        assertEquals(View.INVISIBLE, tracks.findViewById(R.id.tv_audio_play_text).getVisibility());

        tracks.findViewById(R.id.iv_next).performClick();
        okDialog(tracks.getString(R.string.success));
        waitFor("the next track", () -> "1@101@1002".equals(robot.lastPlay().getLocation()));
        assertEquals("两只老虎", ((TextView) tracks.findViewById(R.id.tv_audio_name)).getText().toString());
        assertEquals(View.VISIBLE, tracks.findViewById(R.id.tv_audio_play_text).getVisibility());
    }

    @Test
    public void nextAfterAFailedPlayAllStepsFromTheShownTrack() {
        Activity tracks = openAlbum();
        StandInRobot robot = StandIns.robot(ROBOT);
        click(tracks, "小星星");
        okDialog(tracks.getString(R.string.success));
        robot.setOnline(false);
        try {
            tracks.findViewById(R.id.btn_play_all).performClick();
            okDialog(tracks.getString(R.string.fail));
            tracks.findViewById(R.id.iv_next).performClick();
            assertEquals("两只老虎", ((TextView) tracks.findViewById(R.id.tv_audio_name)).getText().toString());
        } finally {
            robot.setOnline(true);
        }
    }

    @Test
    public void aTrackIsNotSentToAnOfflineRobot() {
        StandInRobot robot = StandIns.robot(ROBOT);
        robot.setOnline(false);
        try {
            Activity tracks = openAlbum();
            assertFalse(AppState.currentRobot.isOnline);
            Cc.PB_Play before = robot.lastPlay();
            click(tracks, "小星星");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertNotNull(find(dialog.getWindow().getDecorView(), tracks.getString(R.string.activity_options_robot_offline)));
            settle();
            assertSame(before, robot.lastPlay());
            assertEquals(View.INVISIBLE, tracks.findViewById(R.id.rl_music_popup).getVisibility());
        } finally {
            robot.setOnline(true);
        }
    }

    @Test
    public void oldMusicScreenShowsBannersAndPushesAnAlbum() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        // nothing in the app starts it but the ad popup, which opens a screen by its name
        home.startActivity(new Intent().setClassName(home.getPackageName(), MusicMainActivity.class.getName()));
        Activity old = AppHost.next(home);
        assertTrue(old instanceof MusicMainActivity);

        BannerLayout banner = old.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor("the banners and categories", () -> pages.getAdapter().getCount() == 2 && AppHost.texts(old).contains("故事"));
        settle();
        pages.getChildAt(0).performClick();
        Activity web = AppHost.next(old);
        assertTrue(web instanceof WebActivity);
        WebView page = web.findViewById(AppResources.IdResources.webView);
        assertEquals("http://media.example:20000/web/banner1.html", shadowOf(page).getLastLoadedUrl());

        click(old, "儿歌");
        Activity detail = AppHost.next(old);
        assertTrue(detail instanceof MusicDetailActivity);
        waitFor("the story albums", () -> AppHost.texts(detail).contains("太阳和月亮"));
        View row = (View) find(detail.getWindow().getDecorView(), "太阳和月亮").getParent();
        while (row.findViewById(R.id.txt_play) == null) row = (View) row.getParent();
        assertTrue(((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin > 0); // the row layout's own margin
        row.findViewById(R.id.txt_play).performClick();
        okDialog(detail.getString(R.string.success));
        StandInRobot robot = StandIns.robot(ROBOT);
        waitFor("the robot playing the album", () -> robot.lastPlay() != null && "24@2401".equals(robot.lastPlay().getLocation()));
        assertEquals("太阳和月亮", robot.lastPlay().getTitle());
    }

    // ---- driving the screens ----

    /** From music home: category 儿歌, then its album 儿歌精选. */
    private static Activity openAlbumFrom(Activity music) {
        click(music, "儿歌");
        Activity albums = AppHost.next(music);
        waitFor("the category's albums", () -> AppHost.texts(albums).contains("儿歌精选"));
        click(albums, "儿歌精选");
        Activity tracks = AppHost.next(albums);
        assertTrue(tracks instanceof MusicAudioActivity);
        waitFor("the first page of tracks", () -> AppHost.texts(tracks).contains("共15首"));
        return tracks;
    }

    /** Waits as AppHost.await does, moving the clock so that frames lay the screens out. */
    private static void waitFor(String what, BooleanSupplier condition) {
        AppHost.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Lets pending work and a few frames run. */
    private static void settle() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The visible view showing exactly this text under root, or null. */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows this text (the nearest clickable view holding it). */
    private static void click(Activity activity, String text) {
        waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertTrue(text + " is not clickable", view.isClickable());
        view.performClick();
        settle();
    }

    /** Waits for the result dialog with this message and confirms it. */
    private static void okDialog(String message) {
        waitFor("the dialog \"" + message + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), message) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = find(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.label_ok));
        assertNotNull(ok);
        ok.performClick();
        settle();
        assertFalse(dialog.isShowing());
    }

    /** Types a keyword in the search box and presses Enter. */
    private static void type(Activity search, String keyword) {
        waitFor("the last search to end", () -> search.findViewById(R.id.tv_search_operate).isClickable());
        enter(search, keyword);
        settle();
    }

    /** Types a keyword in the search box and presses Enter, with no wait. */
    private static void enter(Activity search, String keyword) {
        EditText input = search.findViewById(R.id.et_search);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Scrolls the track list to its end and pulls it up past the trigger (load more). */
    private static void pullUp(Activity tracks) {
        RecyclerView list = tracks.findViewById(R.id.recycler_audio);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        View refresh = tracks.findViewById(R.id.refresh);
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        float[] path = {y, y - 60, y - 200, y - 300};
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, x, path[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y - 300, 0);
        refresh.dispatchTouchEvent(up);
        up.recycle();
        settle();
    }
}
