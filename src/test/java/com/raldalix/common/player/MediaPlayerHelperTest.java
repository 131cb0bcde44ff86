/*
 * Exercises MediaPlayerHelper under Robolectric's ShadowMediaPlayer with a temp file registered as
 * a 3-second clip. Each test inits the helper, sets the clip and a listener, and calls prepare(),
 * which the helper also uses to toggle pause and resume; the listener keeps the MediaPlayer it is
 * given so waitUntilPlaying() can poll it, as playback starts on the helper's own thread. The main
 * looper is idled after each call so the callbacks posted there run; release() ends each test.
 */
package com.raldalix.common.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerHelperTest {

    /**
     * Listener callbacks in the order they ran, compared as one string at the end.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set in onStart; waitUntilPlaying() reads it, so it must only be called after a prepare.
     */
    private MediaPlayer player;

    @Test
    public void playsPausesResumesAndFinishesInOrder() throws Exception {
        // as VoiceCollectActivity and MusicDetailActivity use it
        MediaPlayerHelper helper = new MediaPlayerHelper().init(RuntimeEnvironment.getApplication());
        helper.setDataSource(clip()).setListener(new MediaPlayerListener() {
            @Override
            public void onStart(MediaPlayer mp, int duration) {
                player = mp;
                events.add("started " + duration + "s");
            }

            @Override
            public void onPause(MediaPlayer mp) {
                events.add("paused");
            }

            @Override
            public void onResume(MediaPlayer mp) {
                events.add("resumed");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                events.add("finished");
            }

            @Override
            public void onError(MediaPlayer mp) {
                events.add("error");
            }
        });

        helper.prepare();
        idle();
        waitUntilPlaying();
        helper.prepare();   // toggles to pause
        idle();
        helper.prepare();   // resumes
        idle();
        waitUntilPlaying();
        // Moving the main-looper clock 4 s passes the end of the 3 s clip, so the completion
        // callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // "started 3s": the 3000 ms duration reaches onStart in seconds.
        assertEquals("[started 3s, paused, resumed, finished]", events.toString());
        helper.release();
    }

    @Test
    public void playsAgainAfterAReleaseAndInit() throws Exception {
        MediaPlayerHelper helper = new MediaPlayerHelper().init(RuntimeEnvironment.getApplication());
        // Release right after init, then init again on the same helper: playback must still work.
        helper.release();
        helper.init(RuntimeEnvironment.getApplication()).setDataSource(clip()).setListener(new MediaPlayerListener() {
            @Override
            public void onStart(MediaPlayer mp, int duration) {
                player = mp;
            }
        });
        helper.prepare();
        idle();
        waitUntilPlaying();
        helper.release();
    }

    /** A clip of 3 s. */
    private static String clip() throws Exception {
        File clip = File.createTempFile("clip", ".wav");
        clip.deleteOnExit();
        // Registers the path with the shadow as a clip of 3000 ms with no preparation delay;
        // without this the shadow has no media info for the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return clip.getAbsolutePath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Playback starts on the helper's own thread. */
    private void waitUntilPlaying() throws InterruptedException {
        // Polls every 10 ms for up to 5 s, then asserts, so a clip that never starts fails instead
        // of hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!player.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(player.isPlaying());
    }
}
