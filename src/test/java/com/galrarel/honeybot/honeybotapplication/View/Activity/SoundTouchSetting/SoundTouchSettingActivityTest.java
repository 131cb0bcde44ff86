/*
 * Drives the voice-effect screen, reached from the chat's more menu, and the chat's voice
 * messages, against a microphone that feeds a 440 Hz tone. Each test measures the WAV files the
 * app writes: samples() gives their length in frames and toneOf() counts upward zero crossings to
 * get their frequency. hold() presses a record button until recording is seen to start, keeps it
 * down for real time, then releases it. awaitPlayed() polls the main looper until a media player
 * collected in setUp has started playing a new processed file. tearDown() closes the screens and
 * resets the static effect switch and option so the next test starts with no effect.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galrarel.honeybot.honeybotapplication.View.Activity.ChatActivityTest.openChat;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.ChatActivity;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMRobotPeer;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AppHost;
import standin.StandIns;

/**
 * The voice effect, and voice messages sent with it, from Home through the chat's more menu:
 * the settings screen stores the switch and the option, records a sample and plays it processed
 * with the chosen preset; the chat then sends its voice messages processed. The microphone is a
 * 440 Hz tone at real pace, so the processed files can be measured.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTouchSettingActivityTest {

    /**
     * The robot peer whose received messages are checked for the chat voice message.
     */
    private static final int ROBOT = 7;
    private static final double TONE = 440;
    /** Zero crossings over a whole file, its edges included, measure a tone to within this. */
    private static final double HZ = 20;

    /**
     * Filled by the create listener in setUp with every media player the app creates, so
     * awaitPlayed can find the one that is playing; it is an instance field, so it starts empty in
     * each test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives every data source a 1000 ms duration with no preparation delay, so players can
        // prepare and start on any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowAudioRecord.setSource(AppHost.microphone(TONE));
        // Grants the microphone permission up front so recording is not stopped by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        AppHost.closeAll();
        // These are static, so without a reset an effect chosen in one test would carry into the
        // next.
        AppState.isChangeVoiceOpen = false;
        AppState.changeVoiceOption = 0;
    }

    @Test
    public void theChosenEffectIsStoredAndItsSamplePlaysProcessed() throws Exception {
        SoundTouchSettingActivity settings = openSettings(openChat());

        ((Switch) settings.findViewById(R.id.swOpenChangeVoice)).performClick();
        assertTrue(AppState.isChangeVoiceOpen);
        assertTrue(SpUtils.getInstance().getBoolean(AppState.currentUser.uid + "SP_UID_IS_OPEN_CHANGE_VOICE", false));

        // The sample, recorded with no effect chosen yet, plays as it was recorded.
        File sample = new File(StorageUtils.getRootDir(), "_temp.wav");
        // A WAV header is 44 bytes, so a longer file means sample data is being written and
        // recording has begun.
        hold(settings.findViewById(R.id.voice), 1500, () -> sample.length() > 44);
        File played = awaitPlayed(null);
        // With no effect chosen, the played file has exactly as many frames as the recording.
        assertEquals(samples(sample), samples(played));
        assertEquals(TONE, toneOf(played), HZ);

        // Fast (tempo 2.0): half as long, same tone.
        option(settings, 8);
        assertEquals(8, AppState.changeVoiceOption);
        assertEquals(8, SpUtils.getInstance().getInt(AppState.currentUser.uid + "SP_UID_CHANGE_CHANGE_VOICE_OPTION", -1));
        File fast = awaitPlayed(played);
        // At tempo 2.0, for example, 24000 recorded frames come out as 12000, within 2 frames.
        assertEquals(samples(sample) / 2.0, samples(fast), 2);
        assertEquals(TONE, toneOf(fast), HZ);

        // Girl (five semitones up): as long, higher tone.
        option(settings, 2);
        File girl = awaitPlayed(fast);
        assertEquals(samples(sample), samples(girl), 2);
        // Five semitones is a factor of 2^(5/12), about 1.335, so 440 Hz becomes about 587 Hz.
        assertEquals(TONE * Math.pow(2, 5 / 12.0), toneOf(girl), HZ);
    }

    @Test
    public void aSampleHeldToTheTimeLimitStillPlays() {
        // the tone at ten times its pace, held to the one-minute limit, through the countdown
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each sample takes 6250 ns, a tenth of the 62500 ns it takes at 16000 samples per
                // second, so a minute of audio is recorded in about six seconds.
                LockSupport.parkNanos(size * 6250L);
                // n carries over between reads, so the sine stays continuous across buffers.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * TONE * n++ / 16000.0));
                return size;
            }
        });
        SoundTouchSettingActivity settings = openSettings(openChat());
        File sample = new File(StorageUtils.getRootDir(), "_temp.wav");
        // 60 × 16000 = 960000 frames is one minute at 16 kHz; once the file reaches that, the
        // button is released at once.
        hold(settings.findViewById(R.id.voice), 0, () -> samples(sample) >= 60 * 16000);
        // The played file holds exactly the limit: recording stops at one minute even though the
        // button is still down.
        assertEquals(60 * 16000, samples(awaitPlayed(null)));
    }

    @Test
    public void aChatVoiceMessageIsSentWithTheChosenEffect() throws Exception {
        EMRobotPeer robot = StandIns.robotPeer(ROBOT);
        ChatActivity chat = openChat();
        SoundTouchSettingActivity settings = openSettings(chat);
        ((Switch) settings.findViewById(R.id.swOpenChangeVoice)).performClick();
        option(settings, 2);
        settings.findViewById(R.id.id_back).performClick();
        // The new message will be at index before in the filtered list.
        int before = voicesFromMe(robot).size();

        // The chat writes no _temp.wav to watch, so the hold counts its 1500 ms from the press.
        hold(chat.findViewById(R.id.img_voice), 1500, () -> true);

        AppHost.await("the robot to get the voice message", () -> voicesFromMe(robot).size() > before);
        EMVoiceMessageBody voice = (EMVoiceMessageBody) voicesFromMe(robot).get(before).getBody();
        // The sent voice is downloaded from its remote URL and must carry the five-semitone shift
        // chosen above.
        assertEquals(TONE * Math.pow(2, 5 / 12.0), toneOf(download(voice.getRemoteUrl())), HZ);
    }

    @Test
    public void aRecordingThatFailsLetsTheNextOneStart() throws Exception {
        SoundTouchSettingActivity settings = openSettings(openChat());
        View button = settings.findViewById(R.id.voice);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return -3; // the microphone is busy
            }
        });
        // Using the same down time for both events makes them one gesture.
        long down = SystemClock.uptimeMillis();
        AppHost.touch(button, down, MotionEvent.ACTION_DOWN, 10, 10);
        // The failed read is expected to close the recording dialog; the test waits for that
        // before it releases the button.
        AppHost.await("the dialog to close", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        AppHost.touch(button, down, MotionEvent.ACTION_UP, 10, 10);

        // Switches back to the working tone so the next press can record.
        ShadowAudioRecord.setSource(AppHost.microphone(TONE));
        File sample = new File(StorageUtils.getRootDir(), "_temp.wav");
        hold(button, 1500, () -> sample.length() > 44);
        // A successful recording after the failed one shows the button was not left stuck.
        assertEquals(TONE, toneOf(awaitPlayed(null)), HZ);
    }

    // ------------------------------------------------------------------------------------------

    /** The chat's more menu, then the voice effect. */
    private static SoundTouchSettingActivity openSettings(ChatActivity chat) {
        // Opens the popup menu, whose change-voice item starts the settings screen.
        chat.findViewById(R.id.img_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.txt_change_voice).performClick();
        return (SoundTouchSettingActivity) AppHost.next(chat);
    }

    /** Taps the option at this grid position. */
    private static void option(SoundTouchSettingActivity settings, int position) {
        RecyclerView grid = (RecyclerView) settings.findViewById(R.id.recyclerViewOptions);
        // Measuring and laying out the grid at 720×1280 creates its view holders; without this,
        // findViewHolderForAdapterPosition has nothing to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("option " + position + " on screen", holder);
        holder.itemView.findViewById(R.id.txtName).performClick();
    }

    /** Holds the button for ms of real time once the recording has started, then lets go. */
    private static void hold(View button, long ms, BooleanSupplier started) {
        // The same down time is passed to the up event below so both belong to one press.
        long down = SystemClock.uptimeMillis();
        AppHost.touch(button, down, MotionEvent.ACTION_DOWN, 10, 10);
        AppHost.await("the recording to start", started);
        // Uses wall-clock time, because the recording runs at real pace while uptime is driven by
        // the test.
        long end = System.currentTimeMillis() + ms;
        AppHost.await("holding the button", () -> System.currentTimeMillis() >= end);
        AppHost.touch(button, down, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Waits until the player plays a file other than `previous`, and returns it. */
    private File awaitPlayed(File previous) {
        File[] playing = {null};
        AppHost.await("a processed file to play", () -> {
            // Advancing the main looper 10 ms on each poll lets posted work such as starting
            // playback run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Processed files are named with an underscore and digits, which leaves out _temp.wav.
            File[] files = new File(StorageUtils.getRootDir()).listFiles((dir, name) -> name.matches("_\\d+\\.wav"));
            if (files == null) return false;
            // A file counts only when a player has it as its data source and is STARTED, and it
            // must differ from previous so an earlier file is not returned again.
            for (ShadowMediaPlayer player : players)
                for (File f : files)
                    if (!f.equals(previous) && DataSource.toDataSource(f.getPath()).equals(player.getDataSource())
                            && player.getState() == ShadowMediaPlayer.State.STARTED) {
                        playing[0] = f;
                        return true;
                    }
            return false;
        });
        return playing[0];
    }

    private static List<EMMessage> voicesFromMe(EMRobotPeer robot) {
        List<EMMessage> voices = new ArrayList<>();
        for (EMMessage m : robot.receivedMessages())
            if (m.getType() == EMMessage.Type.VOICE && "user6".equalsIgnoreCase(m.getFrom())) voices.add(m);
        return voices;
    }

    public static File download(String url) throws Exception {
        File f = File.createTempFile("voice", ".wav");
        try (InputStream in = new URL(url).openStream()) {
            // createTempFile has already created the file, so the copy needs REPLACE_EXISTING or
            // it would fail because the file exists.
            Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    /** Sample frames of a 16-bit mono WAV file. */
    private static int samples(File wav) {
        // Subtracts the 44-byte header and halves for 2 bytes per frame: 32044 bytes give 16000
        // frames.
        return (int) (wav.length() - 44) / 2;
    }

    /** The frequency of the tone in a 16-bit mono WAV file: upward zero crossings per second. */
    public static double toneOf(File wav) throws Exception {
        byte[] b = Files.readAllBytes(wav.toPath());
        // Reads the sample rate stored little-endian at offset 24 of the header; only three of its
        // four bytes are used, which covers rates up to 2^24.
        int rate = (b[24] & 0xff) | (b[25] & 0xff) << 8 | (b[26] & 0xff) << 16;
        int n = (b.length - 44) / 2, crossings = 0;
        short prev = 0;
        for (int i = 0; i < n; i++) {
            // The low byte is masked and the high byte keeps its sign, which rebuilds a signed
            // little-endian 16-bit sample.
            short s = (short) ((b[44 + 2 * i] & 0xff) | b[45 + 2 * i] << 8);
            // The first sample is skipped because prev has no real value yet.
            if (i > 0 && prev < 0 && s >= 0) crossings++;
            prev = s;
        }
        // Crossings divided by the duration n/rate: 440 crossings over 16000 frames at 16000 Hz
        // gives 440 Hz.
        return crossings * (double) rate / n;
    }
}
