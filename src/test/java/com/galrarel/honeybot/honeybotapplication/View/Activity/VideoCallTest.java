package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CC_Proto.Cc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting.SoundTouchSettingActivityTest;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMRobotPeer;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.raldalix.common.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInRobot;
import standin.StandIns;

/**
 * Watching the robot's camera and video-calling it from Home against the
 * stand-ins: the robot is asked over the socket (CC 21), its chat client (EMRobotPeer) takes or
 * refuses the call; in the monitor the phone sends neither voice nor video, the joystick drives
 * the robot (CC 3) and a held voice button sends a voice message to the family group; leaving
 * ends the call. The microphone is a 440 Hz tone at real pace.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private static final int ROBOT = 7;
    /**
     * The phone user's chat name; it is compared without regard to case against the call's peer
     * and each voice message's sender.
     */
    private static final String ME = "user6";

    /**
     * Chat side of the robot: it answers or refuses the call and collects the messages sent to the
     * group.
     */
    private EMRobotPeer robot;
    /**
     * Socket side of the robot: it records the moves it is told and describes what it is doing in
     * its toString().
     */
    private StandInRobot device;
    private Activity home;
    /**
     * Controller of the screen that open() built; tests that destroy the screen themselves set it
     * to null so that tearDown does not destroy it twice.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        robot = StandIns.robotPeer(ROBOT);
        device = StandIns.robot(ROBOT);
        // Every recording in these tests hears a steady 440 Hz tone; the voice-effect test
        // measures the pitch of the sent message against it.
        ShadowAudioRecord.setSource(AppHost.microphone(440));
        // Both permissions are granted up front so the screens go straight to the call instead of
        // waiting on a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Null when the test has already destroyed its own screen.
        if (screen != null) screen.pause().stop().destroy();
        AppHost.closeAll();
        // Undoes what a test leaves on the peer: a call still up, and the REFUSE mode set by
        // aCallTheRobotRefusesSaysSo.
        robot.hangUp();
        robot.setAnswerMode(EMRobotPeer.AnswerMode.ACCEPT);
        device.endVideo();
    }

    @Test
    public void theMonitorShowsTheRobotAndDrivesIt() {
        MonitorActivity monitor = (MonitorActivity) open(R.id.layout_monitor, MonitorActivity.class);

        AppHost.await("the robot to take the call", () -> robot.callState() == CallState.ACCEPTED
                && robot.isCallerVoicePaused() && robot.isCallerVideoPaused());
        // The call's peer as seen by the robot is compared in lower case because ME is lower case
        // and the peer's case is not relied on.
        assertEquals(ME, robot.peerOfCall().toLowerCase());
        assertTrue(device.toString(), device.toString().contains("doing=video monitor"));
        EMOppositeSurfaceView picture = (EMOppositeSurfaceView) monitor.findViewById(R.id.surface_robot);
        // A frame on the robot's surface shows the robot's video is being drawn on the phone.
        AppHost.await("the robot's picture", () -> picture.currentFrame() != null);
        // The progress bar is hidden once the call is up, so INVISIBLE here means the screen left
        // its waiting state.
        assertEquals(View.INVISIBLE, monitor.findViewById(R.id.progress_bar).getVisibility());

        View pad = monitor.findViewById(R.id.control);
        AppHost.await("the joystick laid out", () -> pad.getWidth() > 0);
        // The monitor is told it has window focus before any touch reaches the joystick.
        monitor.onWindowFocusChanged(true);
        // Moves already recorded are skipped, so only the three caused below are checked.
        int from = device.moves().size();
        long down = SystemClock.uptimeMillis();
        // The centre is used for both x and y; for example a 300-pixel pad gives c = 150, so the
        // down at (200, 150) lies right of centre and the move to (150, 100) lies above it.
        float c = pad.getWidth() / 2f;
        // each move reaches the robot before the finger goes on, as a finger takes its time
        AppHost.touch(pad, down, MotionEvent.ACTION_DOWN, c + 50, c);
        AppHost.await("the first move", () -> device.moves().size() >= from + 1);
        AppHost.touch(pad, down, MotionEvent.ACTION_MOVE, c, c - 50);
        AppHost.await("the second move", () -> device.moves().size() >= from + 2);
        AppHost.touch(pad, down, MotionEvent.ACTION_UP, c, c - 50);
        AppHost.await("the moves", () -> device.moves().size() >= from + 3);
        // Right of centre maps to E_Right, above centre to E_Forward, and lifting the finger to
        // E_Stop, in that order.
        assertEquals(Arrays.asList(Cc.EMoveDirection.E_Right, Cc.EMoveDirection.E_Forward, Cc.EMoveDirection.E_Stop), device.moves().subList(from, from + 3));

        View speaker = monitor.findViewById(R.id.txt_voice);
        speaker.performClick();
        AudioManager audio = (AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE);
        // One click on the speaker button turns the speakerphone off and marks the button
        // selected.
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(speaker.isSelected());

        monitor.findViewById(R.id.txt_exit).performClick();
        // Leaving asks first: the exit button shows a confirm dialog, and only its OK ends the
        // call.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(monitor.getString(R.string.activity_video_chat_end_calling), ((TextView) confirm.findViewById(R.id.txt_content)).getText().toString());
        confirm.findViewById(R.id.txt_ok).performClick();
        // The robot's side going back to IDLE shows the hang-up reached it, after which the screen
        // finishes.
        AppHost.await("the call to end", () -> robot.callState() == CallState.IDLE);
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void aVoiceMessageFromTheMonitorReachesTheGroupWithTheEffect() throws Exception {
        MonitorActivity monitor = (MonitorActivity) open(R.id.layout_monitor, MonitorActivity.class);
        AppHost.await("the robot to take the call", () -> robot.callState() == CallState.ACCEPTED);
        // Voice messages the group already holds from earlier tests; the new one is found at this
        // index afterwards.
        int before = voicesFromMe(robot).size();
        AppState.isChangeVoiceOpen = true;
        AppState.changeVoiceOption = 2; // five semitones up
        try {
            View record = monitor.findViewById(R.id.txt_record);
            long down = SystemClock.uptimeMillis();
            AppHost.touch(record, down, MotionEvent.ACTION_DOWN, 10, 10);
            AppHost.await("the recording hint", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.voice_level) != null
                    && monitor.getString(R.string.dialog_recording_slide_to_cancel).equals(((TextView) d.findViewById(R.id.text)).getText().toString())));
            // The button is held for 1.5 s of wall time because the microphone tone runs at real
            // pace; a shorter hold would record less than the one second checked below.
            long end = System.currentTimeMillis() + 1500;
            AppHost.await("holding the button", () -> System.currentTimeMillis() >= end);
            AppHost.touch(record, down, MotionEvent.ACTION_UP, 10, 10);

            AppHost.await("the group to get the voice message", () -> voicesFromMe(robot).size() > before);
        } finally {
            AppState.isChangeVoiceOpen = false;
            AppState.changeVoiceOption = 0;
        }
        EMVoiceMessageBody voice = (EMVoiceMessageBody) voicesFromMe(robot).get(before).getBody();
        assertTrue(String.valueOf(voice.getLength()), voice.getLength() >= 1 && voice.getLength() < 5); // ended on release
        // Five semitones up from 440 Hz is 440 × 2^(5/12) ≈ 587.3 Hz; the pitch measured in the
        // downloaded message may differ by up to 20 Hz.
        assertEquals(440 * Math.pow(2, 5 / 12.0), SoundTouchSettingActivityTest.toneOf(SoundTouchSettingActivityTest.download(voice.getRemoteUrl())), 20);
    }

    @Test
    public void aFingerThatMovesAtOnceStillRecords() {
        MonitorActivity monitor = (MonitorActivity) open(R.id.layout_monitor, MonitorActivity.class);
        AppHost.await("the robot to take the call", () -> robot.callState() == CallState.ACCEPTED);
        int before = voicesFromMe(robot).size();
        View record = monitor.findViewById(R.id.txt_record);
        int[] at = new int[2];
        // The button's position in the window, needed because the move below is dispatched from
        // the root view in window coordinates.
        record.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        AppHost.touch(record, down, MotionEvent.ACTION_DOWN, 10, 10);
        // the next touch comes before the main thread gets to the permission's answer
        MotionEvent move = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at[0] + 12, at[1] + 10, 0);
        record.getRootView().dispatchTouchEvent(move);
        // The event was taken from the MotionEvent pool by obtain and is handed back once
        // dispatched.
        move.recycle();
        long end = System.currentTimeMillis() + 1500;
        AppHost.await("holding the button", () -> System.currentTimeMillis() >= end);
        AppHost.touch(record, down, MotionEvent.ACTION_UP, 10, 10);

        // Passing only needs the message to arrive: the early move must not have cancelled the
        // recording.
        AppHost.await("the group to get the voice message", () -> voicesFromMe(robot).size() > before);
    }

    @Test
    public void aMonitorLeftAndReturnedToOpensAgainAfterItEnds() {
        MonitorActivity monitor = (MonitorActivity) open(R.id.layout_monitor, MonitorActivity.class);
        AppHost.await("the robot to take the call", () -> robot.callState() == CallState.ACCEPTED);
        // The user leaves the monitor and comes back while the call is up: saved state, restart
        // and resume on the same instance.
        screen.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();

        monitor.findViewById(R.id.txt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        // The screen is destroyed here so the audio mode can be checked after it; nulling screen
        // keeps tearDown from destroying it again.
        screen.pause().stop().destroy();
        screen = null;
        // Ending the call puts the audio mode back to normal.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) monitor.getSystemService(Context.AUDIO_SERVICE)).getMode());

        home.findViewById(R.id.layout_monitor).performClick();
        // A second monitor can be started once the first call has ended.
        AppHost.await("the monitor again", () -> shadowOf(home).peekNextStartedActivity() != null);
    }

    @Test
    public void aRobotVideoingWithAnotherMemberSaysWho() throws Exception {
        // Uid of another family member, shown in the busy message as "Mum".
        int mum = 8;
        // The robot receives a start request for a monitor from that member over CC 21, so it is
        // already busy when this phone asks.
        device.receive(mum, 21, Cc.PB_VideoRequest.newBuilder().setPhoneUid(mum)
                .setState(Cc.PB_VideoRequest.VideoState.V_Start).setType(Cc.VideoType.V_Monitor).build().toByteArray());

        MonitorActivity monitor = (MonitorActivity) open(R.id.layout_monitor, MonitorActivity.class);

        // The expected text is the busy string with the member's name in place of {0}, followed by
        // the suffix the dialog shows after it.
        String busy = monitor.getString(R.string.activity_video_chat_is_videoing).replace("{0}", "Mum") + ":-3";
        AppHost.await("the busy message", () -> LoginTest.dialogSaying(busy) != null);
        // Neither the robot nor the phone's call manager has a call, so a busy robot is never
        // rung.
        assertEquals(CallState.IDLE, robot.callState());
        assertEquals(CallState.IDLE, EMClient.getInstance().callManager().getCallState());
    }

    @Test
    public void aVideoCallConnectsAndEnds() {
        VideoChatActivity call = (VideoChatActivity) open(R.id.txt_video, VideoChatActivity.class);

        AppHost.await("the robot to take the call", () -> robot.callState() == CallState.ACCEPTED);
        assertTrue(device.toString(), device.toString().contains("doing=video call"));
        assertFalse(robot.isCallerVoicePaused() || robot.isCallerVideoPaused());
        // While the call is open, Home does not open another one.
        home.findViewById(R.id.layout_monitor).performClick();
        AppHost.await("the busy toast", () -> call.getString(R.string.loading_and_try_again).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity also takes the intent off Home's queue; null means the click
        // started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        EMOppositeSurfaceView picture = (EMOppositeSurfaceView) call.findViewById(R.id.surface_robot);
        AppHost.await("the robot's picture", () -> picture.currentFrame() != null);

        View speaker = call.findViewById(R.id.txt_voice);
        speaker.performClick();
        // Same speaker toggle as in the monitor: off, with the button selected.
        assertFalse(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertTrue(speaker.isSelected());

        call.findViewById(R.id.txt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        AppHost.await("the call to end", () -> robot.callState() == CallState.IDLE);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aTurnedCallKeepsItsStateUntilTheRobotHangsUp() {
        Activity first = open(R.id.txt_video, VideoChatActivity.class);
        // A hidden progress bar is taken as the call having connected before the screen turns.
        AppHost.await("the call to connect", () -> first.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);

        Bundle saved = new Bundle(); // the screen turns: a new one from the saved state
        screen.pause().stop().saveInstanceState(saved).destroy();
        // The new screen is built from the first one's intent and the saved bundle, as the system
        // does after a rotation.
        screen = Robolectric.buildActivity(VideoChatActivity.class, first.getIntent()).setup(saved);
        Activity call = screen.get();
        // The rebuilt screen shows the connected state from the bundle instead of starting to wait
        // again.
        assertEquals(View.INVISIBLE, call.findViewById(R.id.progress_bar).getVisibility());
        // The robot hangs up while the rebuilt screen is showing; the phone must report it as
        // ended by the other side.
        robot.hangUp();
        String ended = call.getString(R.string.call_is_end_by_other) + ":-0";
        AppHost.await("the message", () -> LoginTest.dialogSaying(ended) != null);
        LoginTest.dialogSaying(ended).findViewById(R.id.txt_ok).performClick();
        // The screen is destroyed before the audio checks, and nulled so tearDown leaves it alone.
        screen.pause().stop().destroy();
        screen = null;

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // After the call the audio is back to normal mode with the speakerphone off.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void aScreenshotSavesTheRobotsPicture() {
        VideoChatActivity call = (VideoChatActivity) open(R.id.txt_video, VideoChatActivity.class);
        EMOppositeSurfaceView picture = (EMOppositeSurfaceView) call.findViewById(R.id.surface_robot);
        AppHost.await("the robot's picture", () -> picture.currentFrame() != null);
        File dir = new File(StorageUtils.getRootDir(), "screenshot");
        // list() returns null while the screenshot folder does not exist yet, which is treated as
        // no earlier files.
        List<String> before = dir.list() == null ? new ArrayList<>() : Arrays.asList(dir.list());

        // The click is followed at once by the file checks, so the screenshot file exists by the
        // time performClick returns.
        call.findViewById(R.id.img_get_screen).performClick();

        String[] now = dir.list();
        // Exactly one file is new: one click saves one picture.
        assertTrue(now != null && now.length == before.size() + 1);
        // The new file is the one not in the earlier listing; it must be a JPEG that decodes to a
        // picture with some width.
        for (String name : now)
            if (!before.contains(name)) {
                Bitmap shot = BitmapFactory.decodeFile(new File(dir, name).getPath());
                assertTrue(name, name.endsWith(".jpg") && shot != null && shot.getWidth() > 0);
            }
        AppHost.await("the toast", () -> (call.getString(R.string.label_screenshot) + call.getString(R.string.success))
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aCallTheRobotRefusesSaysSo() {
        // From now on the robot's chat client refuses the next call.
        robot.setAnswerMode(EMRobotPeer.AnswerMode.REFUSE);

        VideoChatActivity call = (VideoChatActivity) open(R.id.txt_video, VideoChatActivity.class);

        String ended = call.getString(R.string.call_is_end_by_other) + ":-0";
        AppHost.await("the message", () -> LoginTest.dialogSaying(ended) != null);
        LoginTest.dialogSaying(ended).findViewById(R.id.txt_ok).performClick();
        // Confirming the message closes the call screen.
        assertTrue(call.isFinishing());
    }

    // ------------------------------------------------------------------------------------------

    /** From Home, the button that opens the screen (permissions granted); tearDown closes it. */
    private Activity open(int button, Class<? extends Activity> type) {
        home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        // Drains every intent Home has started so far, so the wait below sees only what the button
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        AppHost.await("the robot online", () -> ((TextView) home.findViewById(R.id.txt_default_robot)).getText().toString()
                .endsWith(" " + home.getString(R.string.robot_online)));
        home.findViewById(button).performClick();
        // Waits until Home has asked to start the given screen class; peek leaves the intent
        // queued for the next step.
        AppHost.await(type.getSimpleName(), () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        // Takes the intent just peeked and builds the screen from it through create, start and
        // resume.
        screen = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
        return screen.get();
    }

    /**
     * Voice messages the robot's peer has received from ME, kept in the order received, so a count
     * taken earlier gives the index of the next new one.
     */
    private static List<EMMessage> voicesFromMe(EMRobotPeer robot) {
        List<EMMessage> voices = new ArrayList<>();
        for (EMMessage m : robot.receivedMessages())
            if (m.getType() == EMMessage.Type.VOICE && ME.equalsIgnoreCase(m.getFrom())) voices.add(m);
        return voices;
    }
}
