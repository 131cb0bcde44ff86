package com.galrarel.honeybot.honeybotapplication.View.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatImageItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatVideoThumbItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.DateItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;
import com.hyphenate.chat.EMHub;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMRobotPeer;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.raldalix.Media.Video.VideoActivity;
import com.raldalix.PhotoView.PhotoViewActivity;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.ui.recyclerView.XAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.AppHost;
import standin.StandIns;

/**
 * The family chat from Home against the stand-ins: the robot's chat client (EMRobotPeer) posts
 * into the robot's group and sees what the app sends; the microphone is a tone at real pace.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final int ROBOT = 7;
    private static final String GROUP = "group7";
    private static final String ME = "user6";

    /** WeChat's signing certificate, which the WeChat SDK checks before it hands anything on. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private EMRobotPeer robot;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        robot = StandIns.robotPeer(ROBOT);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowAudioRecord.setSource(AppHost.microphone(440));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Closes the screens the test opened, so that none of their late work runs into the next test. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    @Test
    public void aMessageTheRobotPostsShowsInTheChat() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postVoice(wav(2), 2);

        View row = row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(posted.getMsgId()));
        assertEquals("2''", ((TextView) row.findViewById(R.id.txt_recorder_time)).getText().toString());
    }

    @Test
    public void aRecordedVoiceMessageReachesTheRobot() {
        ChatActivity chat = openChat();
        int before = voicesFromMe().size();

        record(chat, 1300);

        AppHost.await("the robot to get the voice message", () -> voicesFromMe().size() > before);
        EMMessage got = voicesFromMe().get(voicesFromMe().size() - 1);
        assertTrue(((EMVoiceMessageBody) got.getBody()).getLength() >= 1);
        AppHost.await("the row to show it sent", () -> myRow(chat, got.getMsgId()) != null
                && myRow(chat, got.getMsgId()).message.getIntAttribute("sendType", -1) == 0);
    }

    @Test
    public void playingAVoiceMessageStartsThePlayer() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postVoice(wav(1), 1);
        View row = row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(posted.getMsgId()));
        ChatOtherAudioItem item = (ChatOtherAudioItem) itemOf(chat, posted.getMsgId());

        row.findViewById(R.id.txt_voice_length).performClick();

        ShadowMediaPlayer player = players.get(players.size() - 1);
        AppHost.await("the player to start", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.getState() == ShadowMediaPlayer.State.STARTED;
        });
        String local = ((EMVoiceMessageBody) item.message.getBody()).getLocalUrl();
        assertEquals(DataSource.toDataSource(local), player.getDataSource());
        assertTrue(item.message.isListened());
        AppHost.await("the row to show playing", () -> item.playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.await("the row to show stopped", () -> !item.playing);
    }

    @Test
    public void aFailedSendCanBeResent() {
        ChatActivity chat = openChat();
        int before = voicesFromMe().size();
        EMHub.removeGroupMember(GROUP, ME);
        ChatMyAudioItem failed;
        try {
            record(chat, 1300);
            AppHost.await("the send to fail", () -> lastMyRow(chat) != null
                    && lastMyRow(chat).message.getIntAttribute("sendType", -1) == 1);
            failed = lastMyRow(chat);
            AppHost.await("the busy toast", () -> (getString(R.string.internet_busy) + ":-9").equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            EMHub.addGroupMember(GROUP, ME);
        }
        View row = row(chat, item -> item == failed);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_send_fail).getVisibility());

        row.findViewById(R.id.view_send_fail).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.activity_chat_send_again), ((TextView) confirm.findViewById(R.id.txt_content)).getText().toString());
        confirm.findViewById(R.id.txt_ok).performClick();

        AppHost.await("the robot to get the resent message", () -> voicesFromMe().size() > before);
        assertEquals(failed.message.getMsgId(), voicesFromMe().get(voicesFromMe().size() - 1).getMsgId());
        AppHost.await("the row to show it sent", () -> failed.message.getIntAttribute("sendType", -1) == 0);
    }

    @Test
    public void aRobotPhotoOpensFullScreen() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postImage(png(40, 30));
        View row = row(chat, item -> item instanceof ChatImageItem && ((ChatImageItem) item).data.getMsgId().equals(posted.getMsgId()));

        row.findViewById(R.id.img_thumb).performClick();

        Activity photo = AppHost.next(chat);
        assertTrue(photo instanceof PhotoViewActivity);
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.txtPagerIndex)).getText().toString());
        assertEquals(((ChatImageItem) itemOf(chat, posted.getMsgId())).thumbnailUrl,
                photo.getIntent().getExtras().<com.raldalix.PhotoView.PhotoBean>getParcelableArrayList(PhotoViewActivity.PHOTOS_KEY).get(0).url);
        AppHost.await("the picture", () -> photo.findViewById(R.id.photoView) != null
                && ((ImageView) photo.findViewById(R.id.photoView)).getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(40, ((GlideBitmapDrawable) ((ImageView) photo.findViewById(R.id.photoView)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRobotVideoOpensThePlayer() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postVideo(file("clip.mp4", 150 * 1000), null, 3);
        File fetched = new File(EaseHelper.videoPathTemplate.replace("{0}", posted.getMsgId()));
        AppHost.await("the video to be fetched", () -> fetched.length() == 150 * 1000);
        View row = row(chat, item -> item instanceof ChatVideoThumbItem && ((ChatVideoThumbItem) item).data.getMsgId().equals(posted.getMsgId()));

        row.findViewById(R.id.img_video_thumb).performClick();

        Activity player = AppHost.next(chat);
        assertTrue(player instanceof VideoActivity);
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        assertEquals(fetched.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void backedUpVoicesAreListedPlayedAndDeleted() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postVoice(wav(2), 2);
        row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(posted.getMsgId()));

        chat.findViewById(R.id.img_star).performClick();
        row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(posted.getMsgId()))
                .findViewById(R.id.layout).performClick();
        chat.findViewById(R.id.btn_backup).performClick();
        AppHost.await("the backup", () -> ((ChatOtherAudioItem) itemOf(chat, posted.getMsgId())).message.getBooleanAttribute("isBackup", false));
        AppHost.await("the success toast", () -> getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

        chat.findViewById(R.id.img_backup).performClick();
        VoiceCollectActivity collect = (VoiceCollectActivity) AppHost.next(chat);
        AppHost.await("the list", () -> collectRows(collect).size() > 0);
        VoiceCollectItem mine = null;
        for (VoiceCollectItem item : collectRows(collect))
            if (item.data.vlen == 2 && item.data.msgTime == posted.getMsgTime() / 1000) mine = item;
        assertNotNull(mine);
        int listed = collectRows(collect).size();

        VoiceCollectItem clip = mine;
        row(collect, item -> item == clip).findViewById(R.id.txt_voice_length).performClick();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        AppHost.await("the clip to play", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.getState() == ShadowMediaPlayer.State.STARTED;
        });
        assertEquals(DataSource.toDataSource(clip.data.url), player.getDataSource());

        collect.findViewById(R.id.txt_del).performClick();
        row(collect, item -> item == clip).findViewById(R.id.layout).performClick();
        collect.findViewById(R.id.btn_del).performClick();

        AppHost.await("the delete", () -> collectRows(collect).size() == listed - 1);
        assertFalse(collectRows(collect).contains(clip));
        assertEquals(getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backedUpVoicesAMonthApartEachShowTheirDate() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postVoice(wav(1), 1);
        row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(posted.getMsgId()));
        EMMessage message = ((ChatOtherAudioItem) itemOf(chat, posted.getMsgId())).message;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        for (String time : new String[]{"2031-01-05 12:00", "2031-02-05 12:00"}) {
            message.setMsgTime(day.parse(time).getTime());
            assertTrue(WebApi.uploadVoice(message, chat).toBlocking().single());
        }

        chat.findViewById(R.id.img_backup).performClick();
        VoiceCollectActivity collect = (VoiceCollectActivity) AppHost.next(chat);
        AppHost.await("the list", () -> collectRows(collect).size() >= 2);

        List<Object> dates = new ArrayList<>();
        for (RecyclerItem item : items(collect))
            if (item instanceof DateItem) dates.add(item.data);
        assertEquals(Arrays.asList("2031-02-05", "2031-01-05"), dates.subList(0, Math.min(2, dates.size())));
    }

    @Test
    public void aTooShortRecordingIsNotSent() {
        ChatActivity chat = openChat();
        int before = voicesFromMe().size();
        File voiceDir = new File(com.raldalix.common.utils.StorageUtils.getVoiceDir());
        int files = count(voiceDir);

        record(chat, 300);

        AppHost.await("the too-short toast", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View toast = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
            return toast instanceof ViewGroup && ((ViewGroup) toast).getChildAt(0) instanceof TextView
                    && getString(R.string.toast_record_time_too_short).equals(((TextView) ((ViewGroup) toast).getChildAt(0)).getText().toString());
        });
        assertEquals(files, count(voiceDir));
        assertEquals(before, voicesFromMe().size());
    }

    @Test
    public void aRecordingAfterACancelledOneIsSent() {
        ChatActivity chat = openChat();
        int before = voicesFromMe().size();
        View button = chat.findViewById(R.id.img_voice);
        long down = SystemClock.uptimeMillis();
        AppHost.touch(button, down, MotionEvent.ACTION_DOWN, 10, 10);
        AppHost.await("the recording to start", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.voice_level) != null));
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // slid up to the top of the screen and let go there: cancelled
        AppHost.touch(button, down, MotionEvent.ACTION_MOVE, 10, 10 - at[1]);
        AppHost.touch(button, down, MotionEvent.ACTION_UP, 10, 10 - at[1]);
        sleep(300);

        record(chat, 1300);

        AppHost.await("the robot to get the voice message", () -> voicesFromMe().size() > before);
        assertEquals(before + 1, voicesFromMe().size());
    }

    @Test
    public void aSixthSelectedMessageIsRefused() throws Exception {
        ChatActivity chat = openChat();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 6; i++)
            ids.add(robot.postVoice(wav(1), 1).getMsgId());
        for (String id : ids)
            row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(id));

        chat.findViewById(R.id.img_star).performClick();
        for (String id : ids)
            row(chat, item -> item instanceof ChatOtherAudioItem && ((ChatOtherAudioItem) item).message.getMsgId().equals(id))
                    .findViewById(R.id.layout).performClick();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(getString(R.string.activity_chat_once_select_num) + 5, ((TextView) refused.findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void sharingWithoutWeChatSaysItIsNotInstalled() throws Exception {
        ChatActivity chat = openChat();
        EMMessage posted = robot.postImage(file("share.png", 2000));
        View row = row(chat, item -> item instanceof ChatImageItem && ((ChatImageItem) item).data.getMsgId().equals(posted.getMsgId()));

        row.findViewById(R.id.layout).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        shadowOf((GridView) share.findViewById(R.id.gridView)).performItemClick(0);

        AppHost.await("the toast", () -> getString(R.string.activity_add_family_no_wei_chat).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(share.isShowing());
    }

    @Test
    public void aRobotPhotoIsSharedWithWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ChatActivity chat = openChat();
        EMMessage posted = robot.postImage(png(40, 30));
        View row = row(chat, item -> item instanceof ChatImageItem && ((ChatImageItem) item).data.getMsgId().equals(posted.getMsgId()));

        row.findViewById(R.id.layout).performClick();
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(0);

        Intent[] sent = {null};
        AppHost.await("WeChat to be opened", () -> (sent[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", sent[0].getComponent().flattenToShortString());
        assertEquals(0, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(sent[0].getByteArrayExtra("_wximageobject_imageData")));
        assertEquals(40, picture.getWidth());
    }

    // ------------------------------------------------------------------------------------------

    /** From Home, the chat button (record permission granted). */
    public static ChatActivity openChat() {
        Activity home = AppHost.start(AppHost.PHONE, AppHost.PASSWORD);
        AppHost.await("the default robot", () -> AppState.currentRobot.uid > 0);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.layout_chat).performClick();
        AppHost.await("the chat", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ChatActivity.class.getName());
        });
        return (ChatActivity) AppHost.next(home);
    }

    /** Holds the voice button until the recording shows, then ms of real time more, and lets go. */
    private static void record(ChatActivity chat, long ms) {
        View button = chat.findViewById(R.id.img_voice);
        long down = SystemClock.uptimeMillis();
        AppHost.touch(button, down, MotionEvent.ACTION_DOWN, 10, 10);
        AppHost.await("the recording to start", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.voice_level) != null));
        long end = System.currentTimeMillis() + ms;
        AppHost.await("holding the button", () -> System.currentTimeMillis() >= end);
        AppHost.touch(button, down, MotionEvent.ACTION_UP, 10, 10);
        sleep(300);
        AppHost.await("the recording to end", () -> true);
    }

    /** The row of the first item that matches, laid out on screen (waits for it). */
    private static View row(Activity screen, Predicate<RecyclerItem> which) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        int[] at = {-1};
        AppHost.await("the row", () -> {
            List<RecyclerItem> items = ((XAdapter<?>) list.getAdapter()).getItems();
            for (int i = 0; i < items.size(); i++)
                if (which.test(items.get(i))) {
                    at[0] = i;
                    return true;
                }
            return false;
        });
        list.scrollToPosition(at[0]);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(at[0]);
        assertNotNull("row " + at[0] + " on screen", holder);
        return holder.itemView;
    }

    private static RecyclerItem itemOf(ChatActivity chat, String msgId) {
        for (RecyclerItem item : items(chat))
            if (item.data instanceof EMMessage && ((EMMessage) item.data).getMsgId().equals(msgId))
                return item;
        return null;
    }

    private static ChatMyAudioItem myRow(ChatActivity chat, String msgId) {
        RecyclerItem item = itemOf(chat, msgId);
        return item instanceof ChatMyAudioItem ? (ChatMyAudioItem) item : null;
    }

    private static ChatMyAudioItem lastMyRow(ChatActivity chat) {
        ChatMyAudioItem last = null;
        for (RecyclerItem item : items(chat))
            if (item instanceof ChatMyAudioItem) last = (ChatMyAudioItem) item;
        return last;
    }

    private static List<RecyclerItem> items(Activity screen) {
        return ((XAdapter<?>) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter()).getItems();
    }

    private static List<VoiceCollectItem> collectRows(VoiceCollectActivity collect) {
        List<VoiceCollectItem> rows = new ArrayList<>();
        for (RecyclerItem item : items(collect))
            if (item instanceof VoiceCollectItem) rows.add((VoiceCollectItem) item);
        return rows;
    }

    private List<EMMessage> voicesFromMe() {
        List<EMMessage> voices = new ArrayList<>();
        for (EMMessage m : robot.receivedMessages())
            if (m.getType() == EMMessage.Type.VOICE && ME.equalsIgnoreCase(m.getFrom())) voices.add(m);
        return voices;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    /** A WAV file of seconds of silence (16 kHz, mono, 16-bit). */
    private static File wav(int seconds) throws IOException {
        int data = seconds * 32000;
        byte[] b = new byte[44 + data];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < 4; t++)
            for (int i = 0; i < 4; i++) b[at[t] + i] = (byte) tags[t].charAt(i);
        int[][] ints = {{4, 36 + data}, {16, 16}, {24, 16000}, {28, 32000}, {40, data}};
        for (int[] v : ints)
            for (int i = 0; i < 4; i++) b[v[0] + i] = (byte) (v[1] >> (8 * i));
        b[20] = 1;
        b[22] = 1;
        b[32] = 2;
        b[34] = 16;
        File f = File.createTempFile("voice", ".wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /** A PNG picture of the given size. */
    private static File png(int width, int height) throws IOException {
        File f = File.createTempFile("robot", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static File file(String name, int size) throws IOException {
        File f = File.createTempFile("robot", "-" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
