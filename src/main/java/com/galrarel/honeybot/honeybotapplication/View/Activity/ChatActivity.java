/*
 * Shows the chat between the current user and the current robot, turning each loaded or received
 * message into a list item and inserting a time label wherever consecutive messages are more than
 * five minutes apart. History comes from EaseHelper.loadAllMessages on create and from
 * loadMoreMessages on pull-to-refresh, and both go through addHistoryMessages. Live messages from
 * messageSubject and locally sent voice clips go through appendNewMessages. Both paths keep a
 * spacer item as the last adapter entry and share the cursor fields lastMsgId, lastMsgTime and
 * lastActiveTime. Holding the voice button records a WAV file, sliding picks an effect zone or
 * cancels, and the recorder callback optionally runs SoundTouch before sending; a select mode lets
 * the user upload up to five voice messages in one batch.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.raldalix.Media.Video.VideoActivity;
import com.raldalix.PhotoView.PhotoBean;
import com.raldalix.PhotoView.PhotoViewActivity;
import com.raldalix.SoundTouch.SoundTouch;
import com.raldalix.common.player.AudioRecordCallback;
import com.raldalix.common.player.AudioRecordHelper;
import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.utils.AppUtils;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.ImageUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.ScreenUtils;
import com.raldalix.common.utils.StorageUtils;
import com.raldalix.common.utils.StringUtils;
import com.raldalix.common.ui.PositionedToast;
import com.cjj.MaterialRefreshLayout;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting.SoundTouchSettingActivity;
import com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting.VoiceEffectPresets;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatImageItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMessageUtils;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatMyAudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatOtherAudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatSpacerItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatTimeItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatVideoItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatVideoThumbItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.View.widget.MoreFunctionPopup;
import com.galrarel.honeybot.honeybotapplication.View.widget.RecordingDialog;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.galrarel.honeybot.honeybotapplication.sound.SoundPlayer;
import com.galrarel.honeybot.honeybotapplication.wxapi.WeChatShare;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.raldalix.dialog.alert.AlertDialog;
import com.raldalix.dialog.icon.IconGridDialog;
import com.raldalix.dialog.icon.IconItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager.reportApkBehavior;
import static com.galrarel.honeybot.honeybotapplication.config.FuncUtils.checkRobotOnline;
import static com.galrarel.honeybot.honeybotapplication.config.FuncUtils.requestRecordPermission;
import static com.galrarel.honeybot.honeybotapplication.config.FuncUtils.showToast;

// ====================================
//	聊天
// ====================================
public class ChatActivity extends BaseActivity {

    /**
     * Id of the oldest message shown, passed to loadMoreMessages as the paging cursor.
     * addHistoryMessages sets it for every message it adds, ending at the oldest;
     * appendNewMessages sets it only while no message has been seen yet.
     */
    private String lastMsgId = null;
    /**
     * Time of the oldest shown message, or -1 before any. addHistoryMessages compares it with the
     * newest message of the next older page to decide whether the top time label should be
     * dropped.
     */
    private long lastMsgTime = -1;
    /**
     * Time of the newest message on screen or of the last confirmed send, or -1 before any;
     * appendNewMessages compares each incoming message with it to decide whether a time label goes
     * in front.
     */
    private long lastActiveTime = -1;
    /**
     * Becomes true when the finger slides 150dp or more above the bottom edge or the touch is
     * cancelled. While it is true, onLevel stops updating the meter and onFinished deletes the
     * recording instead of sending it.
     */
    private boolean recordCancelled = false;
    /**
     * Toast with its own centred layout, shown when a finished recording has zero duration and
     * when recording starts.
     */
    private PositionedToast shortRecordToast = null;
    /**
     * Public and static, so it can be read without an instance; onCreate resets it to false and
     * toggleSelectMode flips it.
     */
    public static boolean selectMode = false;
    /**
     * Per-batch counters of the backup upload, reset before each batch and read when the batch
     * completes.
     */
    private int successCount, failCount;
    private AudioRecordHelper voiceRecorder;
    private MediaPlayerHelper audioPlayer;
    private SoundTouch soundTouch;
    private WeChatShare wxApi;
    /**
     * Recording popup whose level, set by the slide zones in voiceTouchListener, is passed as the
     * effect level when sendVoiceFile creates the message.
     */
    private RecordingDialog voicePopup;
    private SimpleAdapter adapter;
    private View voiceButton;
    private RecyclerView recyclerView;
    /**
     * Messages picked in select mode; selectMessage keeps it at five or fewer and toggleSelectMode
     * empties it on every switch.
     */
    private List<EMMessage> selectedMessages;
    private Subscription playSubscription;
    private MoreFunctionPopup moreMenu;

    /**
     * Single click handler for the back arrow, more menu, star, backup screen and backup button,
     * dispatched by view id.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.img_more:
                moreMenu.showAt(view);
                break;

            case R.id.img_star:
                toggleSelectMode();
                break;
            case R.id.img_backup:
                startActivity(new Intent(this, VoiceCollectActivity.class));
                break;
            // Uploads every selected message with WebApi.uploadVoice, counting true results as
            // successes and false or null results as failures. onError() is called before the
            // batch starts and onDisconnected() after it ends, either way. An error stops the
            // whole batch, shows a toast, clears the selection and leaves select mode. Completion
            // shows a plain success toast when nothing failed, otherwise the two counts. Because
            // only counts are kept, the order in which uploads finish does not matter.
            case R.id.btn_backup: {
                if (selectedMessages.size() > 0) {
                    successCount = 0;
                    failCount = 0;
                    onError();
                    Observable.from(selectedMessages).compose(bindUntilEvent(ActivityEvent.DESTROY)).flatMap(msg -> {
                        return WebApi.uploadVoice(msg, this);
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(backuped -> {
                                        // The Boolean may be null, so it is checked before the
                                        // comparison unboxes it.
                                        if (backuped != null && backuped == true)
                                            successCount++;
                                        else
                                            failCount++;
                                    }, err -> {
                                        showToast(getString(R.string.internet_busy) + ":-0");
                                        LogUtils.i(logEnabled, localClassName, "-0:" + err.getMessage());
                                        onDisconnected();
                                        selectedMessages.clear();
                                        toggleSelectMode();
                                    },
                                    () -> {
                                        onDisconnected();
                                        if (failCount == 0)
                                            showToast(getString(R.string.success));
                                        else
                                            showToast(getString(R.string.success) + ":" + successCount + "\n" + getString(R.string.fail) + ":" + failCount);
                                        selectedMessages.clear();
                                        toggleSelectMode();
                                    });
                }
            }
            break;
        }
    };

    /**
     * Drives recording from raw touch events on the voice button. It returns false, so the view's
     * own touch handling still receives every event.
     */
    private View.OnTouchListener voiceTouchListener = (view, motionEvent) -> {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.w(logEnabled, localClassName, "img_voice:ACTION_DOWN");
                recordCancelled = false;
                // Each press writes to a new file named by the current time in milliseconds inside
                // the voice directory, so one press does not overwrite the previous recording.
                voiceRecorder.setWavFilePath(StorageUtils.getVoiceDir() + "/_" + System.currentTimeMillis() + ".wav");
                voiceRecorder.start();
                // Resetting the shared player stops any clip still playing before the recording
                // starts.
                audioPlayer.reset();
                break;

            case MotionEvent.ACTION_MOVE: {
                LogUtils.i(logEnabled, localClassName, "img_voice:ACTION_MOVE");
                if (voicePopup.isShowing()) {
                    // The effect zones lie in a horizontal band between 150dp and 80dp above the
                    // bottom of the screen; outside that band the popup level falls back to 0.
                    if ((ScreenUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 150) <= motionEvent.getRawY())
                            && (motionEvent.getRawY() <= ScreenUtils.getScreenHeight(this) - DensityUtils.dpToPx(this, 80))) {
                        float width = ScreenUtils.getScreenWidth(this);
                        int itemSize = DensityUtils.dpToPx(this, 90);
                        int itemSpace = DensityUtils.dpToPx(this, 15);
                        // Three zones of 90dp separated by 15dp gaps are centred across the
                        // screen, and start is the left edge of the first. For example, if dpToPx
                        // returns 270 and 45 on a 1080px-wide screen, start is (1080 - 810 - 90) /
                        // 2 = 90. That gives zones at 90–360, 405–675 and 720–990, and the gaps
                        // map to level 0.
                        int start = (int) ((width - itemSize * 3 - itemSpace * 2) / 2);
                        if (start <= motionEvent.getRawX() && motionEvent.getRawX() <= (start + itemSize)) {
                            voicePopup.onLevelChanged(1);
                        } else {
                            if ((start + itemSize + itemSpace) <= motionEvent.getRawX() && motionEvent.getRawX() <= (start + itemSpace + itemSize + itemSize)) {
                                voicePopup.onLevelChanged(2);
                            } else {
                                if ((width - start - itemSize) <= motionEvent.getRawX() && motionEvent.getRawX() <= (width - start)) {
                                    voicePopup.onLevelChanged(3);
                                } else {
                                    voicePopup.onLevelChanged(0);
                                }
                            }
                        }
                    } else {
                        voicePopup.onLevelChanged(0);
                    }
                    // Separately from the zones, a finger 150dp or more above the bottom edge arms
                    // cancellation. Moving back down clears it and restores the slide-to-cancel
                    // hint, but only if it had been armed.
                    if (ScreenUtils.getScreenHeight(this) - motionEvent.getRawY() >= DensityUtils.dpToPx(this, 150)) {
                        voicePopup.showReleaseToCancel();
                        recordCancelled = true;
                    } else {
                        if (recordCancelled) {
                            voicePopup.showSlideToCancel();
                            recordCancelled = false;
                        }
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A system cancel is treated like sliding to cancel, so onFinished discards the
                // recording instead of sending it.
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    LogUtils.w(logEnabled, localClassName, "img_voice:ACTION_CANCEL");
                    recordCancelled = true;
                }
                LogUtils.w(logEnabled, localClassName, "img_voice:ACTION_UP");
                // recordCancelled, as set at this point, is what onFinished reads to choose
                // between sending and deleting the file.
                voiceRecorder.stop();
                // Calling performClick from a touch listener lets accessibility services see the
                // press as a click.
                view.performClick();
                if (playSubscription != null && !playSubscription.isUnsubscribed()) {
                    playSubscription.unsubscribe();
                    playSubscription = null;
                }
                break;
        }
        return false;
    };

    /**
     * Handles robot video messages shown as thumbnails: a tap plays the video, and a tap on the
     * layout opens the share dialog.
     */
    private ChatVideoThumbItem.ThumbItemListener thumbItemListener = new ChatVideoThumbItem.ThumbItemListener() {
        @Override
        public void onThumbClick(ChatVideoThumbItem item) {
            LogUtils.i(logEnabled, localClassName, "local:" + item.localUrl);
            LogUtils.i(logEnabled, localClassName, "webUrl:" + item.remoteUrl);
            Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
            // A downloaded video plays from its local path with VIDEO_TYPE -111, otherwise it
            // streams the remote URL with -99. The static VideoActivity.playingLocal flag is set
            // to match before the activity starts.
            if (!item.isVideoDownloaded()) {
                VideoActivity.playingLocal = false;
                intent.putExtra("VIDEO_URL", item.remoteUrl);
                intent.putExtra("VIDEO_TYPE", -99);
            } else {
                VideoActivity.playingLocal = true;
                intent.putExtra("VIDEO_URL", item.localUrl);
                intent.putExtra("VIDEO_TYPE", -111);
            }
            intent.putExtra("VIDEO_TITLE", "");
            startActivity(intent);
        }

        @Override
        public void onLayoutClick(ChatVideoThumbItem item) {
            reportApkBehavior(ChatActivity.this, "MESSAGE_SHARE", "ONCE");
            List<IconItem> items = new ArrayList<>();
            items.add(new IconItem(getString(R.string.wei_chat), R.drawable.svg_wei_chat));
            items.add(new IconItem(getString(R.string.wei_chat_time_line), R.drawable.svg_wei_chat_time_line));

            new IconGridDialog(ChatActivity.this, -1).setItems(items).setTitleVisible(true).setTitle(getString(R.string.pop_more_fun_share))
                    .setItemClickListener((dialog, view, pos, icon) -> {
                        // Sharing requires the package checked here to be installed; if it is not,
                        // only a toast is shown and the dialog stays open.
                        if (!AppUtils.isAppInstalled(ChatActivity.this, "com.tencent.mm"))
                            showToast(getString(R.string.activity_add_family_no_wei_chat));
                        else {
                            // The dialog holds exactly two icons, so position 0 maps to scene 0
                            // and the other position to scene 1.
                            int scene = pos == 0 ? 0 : 1;
                            // The share card icon is the local thumbnail if ChatVideoThumbItem
                            // finds one, otherwise the launcher icon. Either bitmap is scaled to
                            // 80×80 before it is handed to shareWebPage.
                            String iconPath = ChatVideoThumbItem.getLocalThumb(item.data);
                            Bitmap bitmap;
                            if (StringUtils.isEmpty(iconPath))
                                bitmap = ImageUtils.decodeResource(getResources(), R.mipmap.ic_launcher);
                            else
                                bitmap = ImageUtils.decodeFile(iconPath);
                            // The remote video URL is appended as a query parameter to the share
                            // page address; the title and text come from string resources.
                            wxApi.shareWebPage("http://share.example:5120/wxshare/index.php?url=" + item.remoteUrl,
                                    scene,
                                    ImageUtils.scaleBitmap(bitmap, 80, 80),
                                    getString(R.string.share_to_wx_title),
                                    getString(R.string.share_to_wx_txt_video));
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    private ChatImageItem.ChatImageListener imageItemListener = new ChatImageItem.ChatImageListener() {
        @Override
        public void onThumbClick(ChatImageItem item) {
            // Opens the photo viewer with a one-element list that holds only this message's
            // thumbnail URL.
            ArrayList<PhotoBean> photos = new ArrayList<>();
            photos.add(new PhotoBean("", item.thumbnailUrl, null, false, null));
            Intent intent = new Intent(ChatActivity.this, PhotoViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(PhotoViewActivity.PHOTOS_KEY, photos);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onLayoutClick(ChatImageItem item) {
            reportApkBehavior(ChatActivity.this, "MESSAGE_SHARE", "ONCE");
            List<IconItem> items = new ArrayList<>();
            items.add(new IconItem(getString(R.string.wei_chat), R.drawable.svg_wei_chat));
            items.add(new IconItem(getString(R.string.wei_chat_time_line), R.drawable.svg_wei_chat_time_line));

            new IconGridDialog(ChatActivity.this, -1).setItems(items).setTitleVisible(true).setTitle(getString(R.string.pop_more_fun_share))
                    .setItemClickListener((dialog, view, pos, icon) -> {
                        if (!AppUtils.isAppInstalled(ChatActivity.this, "com.tencent.mm"))
                            showToast(getString(R.string.activity_add_family_no_wei_chat));
                        else {
                            // onError() runs before the thumbnail is fetched and onDisconnected()
                            // once the bitmap arrives. The dialog is dismissed straight away while
                            // Glide keeps loading in the background, and the share happens in
                            // onResourceReady.
                            onError();
                            Glide.with(ChatActivity.this).load(item.thumbnailUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    onDisconnected();
                                    int scene = pos == 0 ? 0 : 1;
                                    wxApi.shareImage(bitmap, 2.0F, 10, scene);
                                }
                            });
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Playback for voice messages from senders other than the current user, plus backup selection
     * of those messages.
     */
    private ChatOtherAudioItem.ChatOtherAudioListener otherAudioListener = new ChatOtherAudioItem.ChatOtherAudioListener() {
        @Override
        public void onVoiceClick(ChatOtherAudioItem item) {
            // The clip plays from the local file of the voice body, cast without a check; this
            // relies on addMessage attaching this listener only to VOICE messages.
            String voicePath = ((EMVoiceMessageBody) item.message.getBody()).getLocalUrl();
            // Tapping a clip that is already playing stops it and resets the shared player;
            // tapping any other clip starts it.
            if (item.playing) {
                item.stopPlaying();
                audioPlayer.reset();
            } else
                Observable.just(voicePath).compose(ChatActivity.this.bindUntilEvent(ActivityEvent.PAUSE)).observeOn(Schedulers.io()).subscribe(path -> {
                    audioPlayer.setDataSource(path).setListener(new MediaPlayerListener() {
                        @Override
                        public void onReset(MediaPlayer mp) {
                            runOnUiThread(OtherAudioResetRunnable.wrap(item));
                        }

                        @Override
                        public void onStart(MediaPlayer mp, int duration) {
                            runOnUiThread(OtherAudioStartRunnable.wrap(item));
                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            runOnUiThread(OtherAudioStopRunnable.wrap(item));
                            // A short completion sound plays each time a clip finishes.
                            SoundPlayer.getInstance().play(R.raw.play_completed);
                        }

                        @Override
                        public void onError(MediaPlayer mp) {
                            runOnUiThread(OtherAudioReleaseRunnable.wrap(item));
                            // onError is reported to the user as a failure.
                            showToast(getString(R.string.fail) + ":-11");
                        }
                    });
                    audioPlayer.prepare();
                }, err -> {
                    showToast(getString(R.string.internet_busy) + ":-12");
                    LogUtils.e(logEnabled, localClassName, ":-12:" + err.getMessage());
                });
        }

        @Override
        public void onBackupChanged(ChatOtherAudioItem item, boolean select, ImageView starView) {
            selectMessage(item.message, starView, select);
        }
    };
    /**
     * Same playback flow as for other senders' clips, with backup selection and resending of the
     * current user's own messages.
     */
    private ChatMyAudioItem.ChatMyAudioListener myAudioListener = new ChatMyAudioItem.ChatMyAudioListener() {
        @Override
        public void onVoiceClick(ChatMyAudioItem item, int position) {
            String voicePath = ((EMVoiceMessageBody) item.message.getBody()).getLocalUrl();
            if (item.playing) {
                item.stopPlaying();
                audioPlayer.reset();
            } else {
                Observable.just(voicePath).compose(ChatActivity.this.bindUntilEvent(ActivityEvent.PAUSE)).observeOn(Schedulers.io()).subscribe(path -> {
                    audioPlayer.setDataSource(path).setListener(new MediaPlayerListener() {
                        @Override
                        public void onReset(MediaPlayer mp) {
                            runOnUiThread(MyAudioResetRunnable.wrap(item));
                        }

                        @Override
                        public void onStart(MediaPlayer mp, int duration) {
                            runOnUiThread(MyAudioStartRunnable.wrap(item));
                        }

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            runOnUiThread(MyAudioStopRunnable.wrap(item));
                            SoundPlayer.getInstance().play(R.raw.play_completed);
                        }

                        @Override
                        public void onError(MediaPlayer mp) {
                            runOnUiThread(MyAudioReleaseRunnable.wrap(item));
                            showToast(getString(R.string.fail) + ":-13");
                        }
                    });
                    audioPlayer.prepare();
                }, err -> {
                    showToast(getString(R.string.internet_busy) + ":-14");
                    LogUtils.e(logEnabled, localClassName, ":-14:" + err.getMessage());
                });
            }
        }

        @Override
        public void onBackupChanged(ChatMyAudioItem item, boolean select, int position, ImageView starView) {
            selectMessage(item.message, starView, select);
        }

        @Override
        public void onResendClick(ChatMyAudioItem item, int position) {
            // The confirmation dialog is shown only while the activity is resumed, so it is never
            // attached to a window that is going away.
            if (isResumed)
                new AlertDialog(ChatActivity.this, -1)
                        .setMessage(getString(R.string.activity_chat_send_again))
                        .setPositiveListener(dialog -> {
                            dialog.dismiss();
                            // The message is moved to the bottom of the list and given sendType 2
                            // before it is sent again. The list is refreshed both before sending
                            // and after the result, so the item can show its changing status.
                            moveVoiceToBottom(item, position);
                            item.message.setAttribute("sendType", 2);
                            adapter.notifyDataSetChanged();
                            EaseHelper.getInstance().sendMessage(item.message).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                                if (!success)
                                    showToast(getString(R.string.internet_busy) + ":-15");
                                else
                                    lastActiveTime = System.currentTimeMillis();
                                adapter.notifyDataSetChanged();
                                recyclerView.smoothScrollToPosition(adapter.getItemCount());
                            }, err -> {
                                showToast(getString(R.string.internet_busy) + ":-16");
                                LogUtils.e(logEnabled, localClassName, ":-16:" + err.getMessage());
                            });
                        })
                        .setNegativeListener(Dialog::dismiss)
                        .show();
        }
    };

    /**
     * Handlers for the more-functions popup.
     */
    private MoreFunctionPopup.MoreFunctionListener moreMenuListener = new MoreFunctionPopup.MoreFunctionListener() {

        @Override
        public void onMonitor() {
            // Monitoring requires the record permission and an online robot; while AppState.isBusy
            // is set, it only asks the user to try again.
            requestRecordPermission(ChatActivity.this).subscribe(granted -> {
                if (granted && checkRobotOnline(ChatActivity.this)) {
                    if (AppState.isBusy)
                        showToast(getString(R.string.loading_and_try_again));
                    else
                        startActivity(new Intent(ChatActivity.this, MonitorActivity.class));
                }
            });
        }

        @Override
        public void onShare() {
            startActivity(new Intent(ChatActivity.this, AddFamilyActivity.class));
        }

        @Override
        public void onChangeVoice() {
            startActivity(new Intent(ChatActivity.this, SoundTouchSettingActivity.class));
        }

        @Override
        public void onControlRobot() {
            if (checkRobotOnline(ChatActivity.this))
                startActivity(new Intent(ChatActivity.this, ControlRobotActivity.class));
        }
    };

    /**
     * Handles text messages from the robot, which addMessage renders as ChatVideoItem.
     */
    private ChatVideoItem.VideoItemListener videoItemListener = new ChatVideoItem.VideoItemListener() {
        @Override
        public void onThumbClick(ChatVideoItem item) {
            // Only items that carry a video URL can play; they always stream, with VIDEO_TYPE -99
            // and playingLocal false. Anything else only gets a toast.
            if (item.hasVideoUrl()) {
                Intent intent = new Intent(ChatActivity.this, VideoActivity.class);
                VideoActivity.playingLocal = false;
                intent.putExtra("VIDEO_TITLE", "");
                intent.putExtra("VIDEO_URL", item.videoUrl);
                intent.putExtra("VIDEO_TYPE", -99);
                startActivity(intent);
            } else {
                showToast("不支持的消息类型！");
            }
        }

        @Override
        public void onLayoutClick(ChatVideoItem item) {
            reportApkBehavior(ChatActivity.this, "MESSAGE_SHARE", "ONCE");
            List<IconItem> items = new ArrayList<>();
            items.add(new IconItem(getString(R.string.wei_chat), R.drawable.svg_wei_chat));
            items.add(new IconItem(getString(R.string.wei_chat_time_line), R.drawable.svg_wei_chat_time_line));

            new IconGridDialog(ChatActivity.this, -1).setItems(items).setTitleVisible(true).setTitle(getString(R.string.pop_more_fun_share))
                    .setItemClickListener((dialog, view, pos, icon) -> {
                        if (!AppUtils.isAppInstalled(ChatActivity.this, "com.tencent.mm"))
                            showToast(getString(R.string.activity_add_family_no_wei_chat));
                        else {
                            int scene = pos == 0 ? 0 : 1;
                            // The icon is read from a path that PathConfig.getWebgPath builds from
                            // the message id, with the launcher icon used when that path is empty.
                            String iconPath = PathConfig.getWebgPath(item.data.getMsgId());
                            Bitmap bitmap;
                            if (StringUtils.isEmpty(iconPath))
                                bitmap = ImageUtils.decodeResource(getResources(), R.mipmap.ic_launcher);
                            else
                                bitmap = ImageUtils.decodeFile(iconPath);
                            wxApi.shareWebPage("http://share.example:5120/wxshare/index.php?url=" + item.videoUrl,
                                    scene,
                                    ImageUtils.scaleBitmap(bitmap, 80, 80),
                                    getString(R.string.share_to_wx_title),
                                    getString(R.string.share_to_wx_txt_video));
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Builds the list item for one message and inserts it at position with the listener for its
     * kind. Image, video and text messages are added only when sent by the current robot's
     * account, matched ignoring case. Voice messages from the current user, matched exactly,
     * become ChatMyAudioItem, and every other voice message becomes ChatOtherAudioItem. Other
     * message types, and non-voice messages from other senders, add nothing, so callers cannot
     * assume the item count grew by one.
     */
    private void addMessage(int position, EMMessage message) {
        switch (message.getType()) {
            case IMAGE:
                if (message.getFrom().equalsIgnoreCase(AppState.currentRobot.easeAccount)) {
                    ChatImageItem item = new ChatImageItem(message);
                    item.setListener(imageItemListener);
                    adapter.addItem(position, item);
                }
                break;
            case VOICE:
                if (message.getFrom().equals(AppState.currentUser.easeAccount)) {
                    ChatMyAudioItem item = new ChatMyAudioItem(message, this);
                    item.setListener(myAudioListener);
                    adapter.addItem(position, item);
                    // If EaseHelper still tracks a send for this message, the item follows its
                    // status. A failure shows a toast, a success records lastActiveTime, and
                    // either outcome refreshes the list; without a status subject the item is only
                    // displayed.
                    BehaviorSubject<Boolean> status = EaseHelper.getInstance().getSendingStatus(message);
                    if (status != null)
                        status.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
                            if (!success)
                                showToast(getString(R.string.internet_busy) + ":-7");
                            else
                                lastActiveTime = System.currentTimeMillis();
                            adapter.notifyDataSetChanged();
                        }, err -> {
                            showToast(getString(R.string.internet_busy) + ":-8");
                            LogUtils.e(logEnabled, localClassName, ":-8:" + err.getMessage());
                        });
                } else {
                    ChatOtherAudioItem item = new ChatOtherAudioItem(message, this);
                    item.setListener(otherAudioListener);
                    adapter.addItem(position, item);
                }
                break;
            case VIDEO:
                if (message.getFrom().equalsIgnoreCase(AppState.currentRobot.easeAccount)) {
                    ChatVideoThumbItem item = new ChatVideoThumbItem(message);
                    item.setListener(thumbItemListener);
                    adapter.addItem(position, item);
                }
                break;
            case TXT:
                if (message.getFrom().equalsIgnoreCase(AppState.currentRobot.easeAccount)) {

                    ChatVideoItem item = new ChatVideoItem(message);
                    item.setListener(videoItemListener);
                    adapter.addItem(position, item);
                }
                break;
        }
    }

    /**
     * Moves a resent voice item to the end of the messages, just above the spacer. In adapter
     * positions the spacer is always at getItemCount() - 1, so the last message sits at
     * getItemCount() - 2.
     */
    private void moveVoiceToBottom(ChatMyAudioItem item, int position) {
        // If the item is already the last message, only its time is refreshed and it stays where
        // it is.
        if (position == adapter.getItemCount() - 2)
            item.message.setMsgTime(System.currentTimeMillis());
        else if (position >= 1 && position <= adapter.getItemCount() - 3) {
            int prevItemType = adapter.getItemType(position - 1);
            int nextItemType = adapter.getItemType(position + 1);
            // -12: time label item
            if (prevItemType == -12) {
                // When the item sits alone between two time labels, the label above it is removed
                // as well, so no label is left without messages. For example, with label, item,
                // label at positions 4, 5, 6, position 5 and then position 4 are removed.
                if (nextItemType == -12) { //1+1-1
                    adapter.removeItem(position);
                    adapter.removeItem(position - 1);
                } else //1+n-1
                    adapter.removeItem(position);
            } else {
                if (nextItemType == -12) //n+1-1
                    adapter.removeItem(position);
                else //n+n-1
                    adapter.removeItem(position);
            }
            addMessage(adapter.getItemCount() - 1, item.message);
        }
    }

    /**
     * Any message that is already selected is removed first and its star cleared. Then, if five
     * messages are still selected, a dialog reports the limit (only while resumed) and the star is
     * cleared. Otherwise the message is added when select is true.
     */
    private void selectMessage(EMMessage message, ImageView starView, boolean select) {
        if (selectedMessages.contains(message)) {
            starView.setImageLevel(0);
            selectedMessages.remove(message);
        }

        if (selectedMessages.size() >= 5) {
            if (isResumed)
                new AlertDialog(ChatActivity.this, -1)
                        .setMessage(getString(R.string.activity_chat_once_select_num) + 5)
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            starView.setImageLevel(0);
        } else {
            if (select)
                selectedMessages.add(message);
        }
    }

    /**
     * Creates the voice message using the effect level chosen in the recording popup, shows it at
     * once, then sends it. The append is posted to the UI thread because callers may run off the
     * main thread, as the SoundTouch path does.
     */
    private void sendVoiceFile(String path, int duration) {
        EMMessage voiceMessage = EaseHelper.createVoiceMessage(duration, voicePopup.getLevel(), path);
        List<EMMessage> newMsgs = new ArrayList<>();
        newMsgs.add(voiceMessage);
        runOnUiThread(() -> appendNewMessages(newMsgs));
        // After the result the list is refreshed so the item shows its new status and is scrolled
        // to the end; a failure shows a toast and a success updates lastActiveTime.
        EaseHelper.getInstance().sendMessage(voiceMessage).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
            if (!success)
                showToast(getString(R.string.internet_busy) + ":-9");
            else
                lastActiveTime = System.currentTimeMillis();
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }, err -> {
            showToast(getString(R.string.internet_busy) + ":-10");
            LogUtils.e(logEnabled, localClassName, ":-10:" + err.getMessage());
        });
    }

    /**
     * Prepends a page of older messages and keeps the list order top to bottom by walking it
     * backwards and inserting each message at position 0. For example, A at 10:00, B at 10:10 and
     * C at 10:11 are processed as C, B, A. C gets no label (one minute after B), B gets one (ten
     * minutes after A), and A always gets one, which yields label, A, label, B, C, spacer.
     */
    private void addHistoryMessages(List<EMMessage> items) {
        // The trailing spacer is taken off first and added back after the loop, so it stays the
        // last item.
        if (adapter.getItemCount() > 0) // Remove the last empty height item.
            adapter.removeItem(adapter.getItemCount() - 1);
        for (int i = items.size() - 1; i >= 0; i--) { //add
            EMMessage msg = items.get(i);
            // Only the first message processed, the last element of the first page, sets
            // lastActiveTime, so later appended messages are compared with it.
            if (lastActiveTime == -1)
                lastActiveTime = msg.getMsgTime();
            // if the old-most of loadMore data and the young-most of history data has within 5 minutes,
            // the difference of these two time section will be removed.
            if (i == (items.size() - 1) && lastMsgTime != -1 && adapter.getItemCount() > 0) {
                long firstLoadedTime = msg.getMsgTime();
                if (Math.abs(lastMsgTime - firstLoadedTime) < 60 * 5 * 1000)
                    adapter.removeItem(0);
            }
            addMessage(0, msg);
            if (i != 0) {
                long timeBefore = items.get(i - 1).getMsgTime();
                long currentTime = msg.getMsgTime();
                if (Math.abs(timeBefore - currentTime) > 60 * 5 * 1000) // more than 5 min
                    adapter.addItem(0, new ChatTimeItem(ChatMessageUtils.formatMessageTime(msg.getMsgTime(), this)));
            } else
                adapter.addItem(0, new ChatTimeItem(ChatMessageUtils.formatMessageTime(msg.getMsgTime(), this)));
            // After the loop these hold the first element of the page, which becomes the cursor
            // for the next loadMoreMessages call.
            lastMsgId = msg.getMsgId();
            lastMsgTime = msg.getMsgTime();
        }
        adapter.addItem(adapter.getItemCount(), new ChatSpacerItem());
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends messages at the bottom in list order, adding a time label before any message more
     * than five minutes away from lastActiveTime, then scrolls to the end. For example, with
     * lastActiveTime at 12:00, a message at 12:06 gets a label and one at 12:04 does not.
     */
    private void appendNewMessages(List<EMMessage> items) {
        if (adapter.getItemCount() > 0) // Remove the last empty height item.
            adapter.removeItem(adapter.getItemCount() - 1);
        for (int i = 0; i < items.size(); i++) { //add
            EMMessage msgData = items.get(i);
            if (lastActiveTime != -1) {
                long timeBefore = lastActiveTime;
                long currentTime = msgData.getMsgTime();
                if (Math.abs(timeBefore - currentTime) > 60 * 5 * 1000) // more than 5 min
                    adapter.addItem(adapter.getItemCount(), new ChatTimeItem(ChatMessageUtils.formatMessageTime(msgData.getMsgTime(), this)));
            } else {
                adapter.addItem(adapter.getItemCount(), new ChatTimeItem(ChatMessageUtils.formatMessageTime(msgData.getMsgTime(), this)));
                lastMsgTime = msgData.getMsgTime();
                lastMsgId = msgData.getMsgId();
            }
            addMessage(adapter.getItemCount(), msgData);
            lastActiveTime = msgData.getMsgTime();
        }
        adapter.addItem(adapter.getItemCount(), new ChatSpacerItem());
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * Flips select mode and always starts from an empty selection. Entering select mode makes the
     * bottom input layout invisible (it still takes its space), shows the backup button and
     * changes the title; leaving reverses all three. notifyDataSetChanged then rebinds every item
     * after the switch.
     */
    private void toggleSelectMode() {
        selectedMessages.clear();
        selectMode = !selectMode;
        if (selectMode) {
            findViewById(R.id.under_layout).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_backup).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_title)).setText(R.string.activity_chat_click_to_backup);
        } else {
            findViewById(R.id.under_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_backup).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.txt_title)).setText(R.string.activity_chat_title);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before building any views.
        // onDestroy tests the same flag, so it releases only what the else branch created.
        if (AppState.needsEntryScreen)
            finish();
        else {
            setContentView(R.layout.activity_chat);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            findViewById(R.id.img_star).setOnClickListener(clickListener);
            findViewById(R.id.btn_backup).setOnClickListener(clickListener);
            voiceButton = findViewById(R.id.img_voice);
            voiceButton.setOnTouchListener(voiceTouchListener);
            findViewById(R.id.img_more).setOnClickListener(clickListener);
            findViewById(R.id.img_backup).setOnClickListener(clickListener);
            // The selection and the static selectMode flag are reset here, because the flag can
            // still hold a value from an earlier instance.
            selectedMessages = new ArrayList<>();
            selectMode = false;
            soundTouch = new SoundTouch();
            wxApi = new WeChatShare(this, "YOUR_WECHAT_APP_ID");
            audioPlayer = new MediaPlayerHelper().init(this);
            voiceRecorder = new AudioRecordHelper();
            // The recorder reports through recordListener, and its start is delayed by 200 ms
            // after each press.
            voiceRecorder.setCallback(recordListener);
            voiceRecorder.setStartDelayMillis(200);
            voicePopup = new RecordingDialog(this);
            moreMenu = new MoreFunctionPopup(this);
            moreMenu.setListener(moreMenuListener);

            shortRecordToast = new PositionedToast(this, Toast.LENGTH_SHORT);
            View view = LayoutInflater.from(this).inflate(R.layout.toast_record_time_too_short, null);
            shortRecordToast.setView(view, Gravity.CENTER);

            MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refreshLayout);
            refreshLayout.setShowArrow(false);
            refreshLayout.setShowProgressBg(false);
            refreshLayout.setWaveShow(false);
            refreshLayout.setMaterialRefreshListener(new com.cjj.c() {
                @Override
                public void a(MaterialRefreshLayout materialLayout) {
                    // Pull-to-refresh asks for messages older than lastMsgId; a null result means
                    // there is no more history and only shows a toast.
                    EaseHelper.getInstance().loadMoreMessages(lastMsgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(ChatActivity.this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(items -> {
                        materialLayout.e();
                        if (items != null)
                            addHistoryMessages(items);
                        else
                            showToast(getString(R.string.activity_chat_have_no_more_dialog));
                    });
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new SimpleAdapter();
            recyclerView.setAdapter(adapter);
            // The first page is loaded once, on create, and the list scrolls to its end after
            // adding it. A null result shows the no-history toast and leaves the adapter empty, so
            // the first appended message will get its own label.
            EaseHelper.getInstance().loadAllMessages().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(items -> {
                if (items != null) {
                    addHistoryMessages(items);
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                } else {
                    showToast(getString(R.string.activity_chat_have_no_dialog));
                }
            }, err -> {
                showToast(getString(R.string.internet_busy) + ":-1");
                LogUtils.e(logEnabled, localClassName, ":-1:" + err.getMessage());
            }, () -> {
            });

            // Live messages arrive through messageSubject on the main thread; only results with
            // code 0 are appended, and others are ignored.
            EaseHelper.getInstance().messageSubject.observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(data -> {
                if (data.code == 0)
                    appendNewMessages(data.messages);
            }, err -> {
                showToast(getString(R.string.internet_busy) + ":-2");
                LogUtils.e(logEnabled, localClassName, ":-2:" + err.getMessage());
            });

            // Entry is reported here and exit in onDestroy, both as VOICE_CHAT, with the exit
            // guarded by the same flag.
            reportApkBehavior(this, "VOICE_CHAT", "IN");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AppState.needsEntryScreen) {
            if (audioPlayer != null)
                audioPlayer.release();
            if (soundTouch != null)
                soundTouch.release();
            if (voiceRecorder != null)
                voiceRecorder.release();
            if (wxApi != null)
                wxApi.release();

            reportApkBehavior(this, "VOICE_CHAT", "OUT");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isChatActive is false while paused and true while resumed. The unread count is cleared
        // both on leaving and on entering the screen.
        EaseHelper.getInstance().isChatActive = false;
        EaseHelper.getInstance().clearUnreadCount();
        if (audioPlayer != null) {
            // Stops playback when leaving the screen; play requests still queued are dropped by
            // their PAUSE binding.
            audioPlayer.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EaseHelper.getInstance().isChatActive = true;
        EaseHelper.getInstance().clearUnreadCount();
    }

    /**
     * Recorder callbacks that update the recording popup and decide what happens to each finished
     * file.
     */
    private AudioRecordCallback recordListener = new AudioRecordCallback() {
        @Override
        public void onLevel(double level) {
            if (!recordCancelled) {
                // map the input level onto the popup's 1..10 scale
                int db = (int) level;
                // Levels of 80 or more map to 10 and levels of 30 or less to 1; values in between
                // scale linearly with integer division. For example, 55 gives (25 × 9) / 50 + 1 =
                // 5, and 79 gives 441 / 50 + 1 = 9.
                if (db >= 80) {
                    db = 10;
                } else if (db <= 30) {
                    db = 1;
                } else {
                    db = ((db - 30) * 9) / 50 + 1;
                }
                voicePopup.setVoiceLevel(db);
            }
        }

        @Override
        public void onFileReady(String filePath) {
            // Once the recorder reports that its file is ready, the popup switches to its
            // recording view and is handed the voice button.
            voicePopup.showRecording();
            voicePopup.onViewClicked(voiceButton);
        }

        @Override
        public void onRecordingStart(String filePath, int max) {
            shortRecordToast.show();
        }

        @Override
        public void onRecordingProgress(String filePath, int max, int timeLeft) {
            voicePopup.showTimeLeft(timeLeft);
        }

        @Override
        public void onError(String filePath, String errorMsg) {
            showToast(getString(R.string.internet_busy) + ":-3");
            LogUtils.e(logEnabled, localClassName, ":-3:" + filePath + "," + errorMsg);
        }

        // Decides what happens to a finished recording. A missing file shows toast -6 and a
        // cancelled one is deleted. A zero duration shows the too-short toast and deletes the file
        // after 500 ms. A file of 44 bytes or less, the size of a bare WAV header with no samples,
        // is treated as missing record permission and deleted. Anything else is sent, through
        // SoundTouch first when an effect is enabled.
        @Override
        public void onFinished(String filePath, int duration) {
            voicePopup.dismiss();
            final File file = new File(filePath);
            if (file.exists()) {
                if (!recordCancelled) {
                    if (duration == 0)
                        voiceButton.postDelayed(() -> {
                            shortRecordToast.show();
                            voicePopup.dismiss();
                            LogUtils.i(logEnabled, localClassName, ":删除文件:" + file.delete());
                        }, 500);
                    else if (file.length() <= 44)
                        voiceButton.postDelayed(() -> {
                            showToast(getString(R.string.activity_chat_no_record_permission) + ":-50");
                            voicePopup.dismiss();
                            LogUtils.i(logEnabled, localClassName, ":删除文件:-50:" + file.delete());
                        }, 100);
                    else {
                        // A negative duration is raised to 1 before sending.
                        if (duration <= 0)
                            duration = 1;
                        // The effect runs only when voice changing is on and a non-zero preset is
                        // chosen. The preset supplies tempo, pitch in semitones and rate as
                        // params[0], params[1] and params[2], and the output goes to a new
                        // timestamped WAV file in the voice directory.
                        if (AppState.isChangeVoiceOpen && AppState.changeVoiceOption != 0) {
                            voiceButton.postDelayed(() -> voicePopup.dismiss(), 500);
                            final float[] params = new VoiceEffectPresets().getEffectParams(AppState.changeVoiceOption);
                            int finalDuration = duration;
                            // Processing runs inside map on an io thread and is bound to DESTROY.
                            // The subscriber ignores the result, so only an exception thrown there
                            // reaches toast -5; processing failures are reported by onFail
                            // instead.
                            Observable.just(duration).compose(ChatActivity.this.bindUntilEvent(ActivityEvent.DESTROY)).map(v -> {
                                soundTouch.
                                        setTempo(params[0]).
                                        setPitchSemitones(params[1]).
                                        setRate(params[2]).
                                        process(filePath, StorageUtils.getVoiceDir() + "/_" + System.currentTimeMillis() + ".wav", new SoundTouch.SoundTouchListener() {
                                            @Override
                                            public void onStart(String inputFile, String outputFile) {
                                                LogUtils.i(logEnabled, localClassName, "SoundTouch-onStart-input:" + inputFile + ",output:" + outputFile);
                                                // A loading indicator appears only for recordings
                                                // with a duration of 5 or more, and the success and
                                                // failure callbacks check the same condition before
                                                // calling onDisconnected().
                                                if (finalDuration >= 5)
                                                    showLoading(getString(R.string.are_changeing_voice));
                                            }

                                            @Override
                                            public void onFail(String inputFile, String outputFile, int errCode) {
                                                if (finalDuration >= 5)
                                                    onDisconnected();
                                                LogUtils.e(logEnabled, localClassName, "SoundTouch-onFail-input:" + inputFile + ",output:" + outputFile + ",errCode:" + errCode);
                                                showToast(getString(R.string.internet_busy) + ":-4");
                                            }

                                            @Override
                                            public void onSuccess(String inputFile, String outputFile) {
                                                if (finalDuration >= 5)
                                                    runOnUiThread(() -> onDisconnected());
                                                LogUtils.i(logEnabled, localClassName, "SoundTouch-onSuccess-input:" + inputFile + ",output:" + outputFile);
                                                // The processed output file, not the original
                                                // recording, is what gets sent.
                                                sendVoiceFile(outputFile, finalDuration);
                                            }
                                        });
                                return true;
                            }).subscribeOn(Schedulers.io()).
                                    subscribe(success -> {
                                    }, err -> {
                                        showToast(getString(R.string.internet_busy) + ":-5");
                                        LogUtils.e(logEnabled, localClassName, ":-5:" + err.getMessage());
                                    });
                        } else {
                            voiceButton.postDelayed(() -> voicePopup.dismiss(), 500);
                            sendVoiceFile(filePath, duration);
                        }
                    }
                } else {
                    // A cancelled recording is deleted, and any exception from the delete is
                    // ignored.
                    voiceButton.postDelayed(() -> voicePopup.dismiss(), 500);
                    try {
                        LogUtils.i(logEnabled, localClassName, ":-501:删除文件:" + new File(filePath).delete());
                    } catch (Exception ignore) {
                    }
                }
            } else
                showToast(getString(R.string.internet_busy) + ":-6");
            // The popup is also dismissed after 500 ms on every path, including when the file is
            // missing.
            voiceButton.postDelayed(() -> voicePopup.dismiss(), 500);
        }
    };
}
