/*
 * Runs a live video call with the robot, plus an on-screen joystick that sends movement commands
 * and a hold-to-talk button that records and sends voice messages. onCreate adds the call-state
 * listener. Unless AppState.isBusy shows a call already running, it asks CcRequests.monitorVideo
 * whether the robot accepts and then places the video call; call-state events then drive toasts,
 * the loading indicator, surface binding and error dialogs that end the call and finish. Touches
 * on the control area go through a GestureDetector to updateJoystick, which keeps the knob inside
 * a circle and throttles repeated directions, while lifting the finger recentres it and sends
 * stop. The record button drives a VoiceRecorder whose callbacks update a RecordingDialog and send
 * the saved file with the level picked while dragging. The mute flag, the loading visibility and
 * AppState.isBusy carry across recreation through onSaveInstanceState, onCreate and onDestroy.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.SystemUtils;
import com.raldalix.common.utils.ExceptionLogger;
import com.raldalix.common.utils.ScreenUtils;
import com.raldalix.common.utils.StorageUtils;
import com.raldalix.common.utils.PermissionUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.VoiceRecorder;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.RecordingDialog;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields are shared between UI-thread handlers and the call and recorder callbacks; the callbacks
 * post back with runOnUiThread before they touch views.
 */
public class MonitorActivity extends BaseActivity {

    //region   vars
    private EMLocalSurfaceView localSurface;
    private EMOppositeSurfaceView robotSurface;
    private ImageView centerImage;
    private GestureDetector gestureDetector;
    private RelativeLayout controlLayout;
    /**
     * True until the first window focus measures the pad. Until then controlWidth and imageWidth
     * are 0 and centerPoint is null, and updateJoystick reads all three.
     */
    private boolean needsLayout = true;
    /**
     * Centre of the control pad in its own coordinates; both x and y come from controlWidth, so
     * the pad is treated as square.
     */
    private Point centerPoint;
    private float controlWidth;
    private float imageWidth;

    private AudioManager audioManager;


    /**
     * Last direction sent. It starts null, so the first joystick event always sends.
     */
    private Cc.EMoveDirection lastDirection;
    /**
     * Time in milliseconds of the previous joystick event. It is updated on every event, not only
     * when a command goes out.
     */
    private long lastMoveTime;
    /**
     * True means the speakerphone is off and the voice button is selected.
     */
    private boolean muted = false;
    private VoiceRecorder voiceRecorder;
    private View layoutPanel;
    private RecordingDialog recordPopup;
    /**
     * While true, onLevel leaves the recording dialog's level bar unchanged; it starts false.
     */
    private boolean volumeLocked = false;

    /**
     * Bundle keys for the mute flag and the progress bar visibility, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private String muteKey = "KEY_IS_MUTE";
    private String loadingKey = "KEY_LOADING";
    /**
     * Set by onSaveInstanceState and reset in onCreate; onDestroy reads it to decide whether
     * AppState.isBusy is cleared.
     */
    private boolean savingState = false;

    /**
     * Each connection failure comes here with a short negative code, so the dialog reads the
     * bad-network text then ":" and the code. For example, DISCONNECTED shows the text followed by
     * ":-0".
     */
    public void showNetworkError(String errorCode) {
        showErrorDialog(getString(R.string.net_work_bad), errorCode);
    }

    public void showErrorDialog(String title, String errorCode) {
        try {
            // Posted to the UI thread because the call-state listener calls this straight from its
            // callback. When the screen is not resumed, nothing happens: no dialog, no endCall and
            // no finish.
            runOnUiThread(() -> {
                if (!isResumed) return;

                com.raldalix.dialog.alert.AlertDialog alertDialog = new com.raldalix.dialog.alert.AlertDialog(this, -1);
                // The dialog cannot be dismissed by back or an outside touch. The positive button
                // ends the call and closes the screen; the negative button only closes the dialog
                // and keeps the screen open.
                alertDialog.setCancelable(false)
                        .setCancelableOnTouchOutside(false)
                        .setMessage(title + ":" + errorCode)
                        .setPositiveListener(pd -> {
                            pd.dismiss();
                            // endCall throws EMNoActiveCallException when no call is active; it is
                            // caught and logged, so finish still runs.
                            try {
                                EMClient.getInstance().callManager().endCall();
                                EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
                            } catch (EMNoActiveCallException e) {
                                e.printStackTrace();
                                LogUtils.e(logEnabled, localClassName, e.getMessage() + ":" + errorCode);
                            }
                            finish();
                        })
                        .setNegativeListener(pd -> pd.dismiss()).show();
            });
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }
    //endregion

    //region    callStateChangeListener
    private EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            // Most states only log and show a toast on the UI thread. Three of them end the screen
            // through showNetworkError: DISCONNECTED with -0, NETWORK_DISCONNECTED with -11, and
            // any state not listed with -1.
            switch (callState) {
                case CONNECTING: // 正在呼叫对方
                    LogUtils.e(logEnabled, localClassName, "CONNECTING");
                    runOnUiThread(() -> FuncUtils.showToast("Connecting..."));
                    break;
                case CONNECTED: // 对方已经同意接听
                    LogUtils.e(logEnabled, localClassName, "CONNECTED");
                    runOnUiThread(() -> {
                        FuncUtils.showToast("Connected...");
                        // 隐藏加载动画
                        findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                    });
                    break;
                case ACCEPTED: // 电话接通成功
                    LogUtils.e(logEnabled, localClassName, "ACCEPTED");
                    runOnUiThread(() -> {
                        try {
                            // Surfaces are bound only when both views were found in the layout.
                            if (localSurface != null && robotSurface != null) {
                                EMClient.getInstance().callManager().setSurfaceView(localSurface, robotSurface);
                            }
                            // Both pause calls share the try with setSurfaceView, so a
                            // HyphenateException from any one of them skips the rest. It is
                            // logged, and the "Ok..." toast still shows.
                            EMClient.getInstance().callManager().pauseVoiceTransfer();
                            EMClient.getInstance().callManager().pauseVideoTransfer();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            LogUtils.e(logEnabled, localClassName, "ACCEPTED:CRASH:" + e.getMessage());
                        }
                        FuncUtils.showToast("Ok...");
                    });
                    break;
                case DISCONNECTED: // 电话断了
                    showNetworkError("-0");
                    break;
                case NETWORK_UNSTABLE: //对方和app端其中有一端不给力
                    LogUtils.e(logEnabled, localClassName, "NETWORK_UNSTABLE");
                    runOnUiThread(() -> FuncUtils.showToast(getString(R.string.activity_video_chat_net_busy)));
                    break;
                case NETWORK_NORMAL: //网络恢复
                    LogUtils.e(logEnabled, localClassName, "NETWORK_NORMAL");
                    break;
                case VIDEO_PAUSE:
                    LogUtils.e(logEnabled, localClassName, "VIDEO_PAUSE");
                    runOnUiThread(() -> FuncUtils.showToast("VIDEO_PAUSE..."));
                    break;
                case VIDEO_RESUME:
                    LogUtils.e(logEnabled, localClassName, "VIDEO_RESUME");
                    runOnUiThread(() -> FuncUtils.showToast("VIDEO_RESUME..."));
                    break;
                case VOICE_PAUSE:
                    LogUtils.e(logEnabled, localClassName, "VOICE_PAUSE");
                    runOnUiThread(() -> FuncUtils.showToast("VOICE_PAUSE..."));
                    break;
                case VOICE_RESUME:
                    LogUtils.e(logEnabled, localClassName, "VOICE_RESUME");
                    runOnUiThread(() -> FuncUtils.showToast("VOICE_RESUME..."));
                    break;
                case RINGING:
                    runOnUiThread(() -> FuncUtils.showToast("Ringing..."));
                    LogUtils.e(logEnabled, localClassName, "Ringing");
                    break;
                case IDLE:
                    runOnUiThread(() -> FuncUtils.showToast("Idle..."));
                    LogUtils.e(logEnabled, localClassName, "Idle");
                    break;
                case ANSWERING:
                    runOnUiThread(() -> FuncUtils.showToast("Answering..."));
                    LogUtils.e(logEnabled, localClassName, "ANSWERING");
                    break;
                case NETWORK_DISCONNECTED:
                    LogUtils.e(logEnabled, localClassName, "NETWORK_DISCONNECTED");
                    // The busy toast and then the error dialog with code -11 both show, so the
                    // user sees the toast before the dialog that ends the call.
                    runOnUiThread(() -> FuncUtils.showToast(getString(R.string.activity_video_chat_net_busy)));
                    showNetworkError("-11");
                    break;
                default:
                    LogUtils.e(logEnabled, localClassName, "default");
                    showNetworkError("-1");
                    break;
            }
        }
    };
    //endregion

    //region   clickListener
    private View.OnClickListener clickListener = v -> {
        // Only the exit and voice buttons use this listener; other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.txt_exit:
                // Exit goes through onBackPressed, so it shows the same confirm dialog as the back
                // key.
                onBackPressed();
                break;
            //声音
            case R.id.txt_voice:
                // muted true goes with speakerphone off and the button selected. onCreate
                // restores the same pairing from the saved state.
                if (muted) {
                    v.setSelected(false);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    v.setSelected(true);
                }
                muted = !muted;
                break;
        }
    };
    //endregion

    //region   controlThing

    private void updateJoystick(float xx, float yy) {

        // Distance of the finger from the pad centre. For example, centre (150,150) and touch
        // (190,180) give sqrt(1600+900)=50.
        double distance = Math.sqrt(Math.abs((xx - centerPoint.x) * (xx - centerPoint.x) + (yy - centerPoint.y) * (yy - centerPoint.y)));
        // Maximum travel of the knob centre: half the gap between pad width and knob width. For
        // example, a pad of 300 and a knob of 100 give 100.
        double d = ((controlWidth - imageWidth) / 2);
        double x = xx;
        double y = yy;
        // Beyond d the knob is pulled back along the same line onto the circle. Touch (450,150)
        // with centre (150,150) has distance 300, so with d 100 the knob goes to
        // x=150+300*100/300=250 and y stays 150.
        if (distance > d) {
            x = (xx - centerPoint.x) * d / distance + centerPoint.x;
            y = (yy - centerPoint.y) * d / distance + centerPoint.y;
        }
        Cc.EMoveDirection emd = null;
        // The direction uses the raw touch, not the clamped point, and the axis with the larger
        // offset wins. Equal offsets, including a touch exactly at the centre, fall to the y
        // branch and give E_Forward. Screen y grows downward, so below the centre means backward.
        if (Math.abs(xx - centerPoint.x) > Math.abs(yy - centerPoint.y)) {// x方向运动
            if (xx > centerPoint.x) {
                emd = Cc.EMoveDirection.E_Right;
            } else {
                emd = Cc.EMoveDirection.E_Left;
            }
        } else {// y方向运动
            if (yy > centerPoint.y) {
                emd = Cc.EMoveDirection.E_Backward;
            } else {
                emd = Cc.EMoveDirection.E_Forward;
            }
        }
        long ct = System.currentTimeMillis();
        // A change of direction is sent at once and restarts the timer.
        if (lastDirection != emd) {// 跟上次的方向不同，变更
            lastDirection = emd;
            lastMoveTime = ct;
            sendMoveDirection(emd);
        } else {// 方向没有改变，距上次事件超过500毫秒时再发运动指令
            // A repeat goes out only when more than 500 ms passed since the previous event. Events
            // at 0, 300 and 900 ms in one direction send at 900 but not at 300. A steady drag with
            // events under 500 ms apart sends nothing after the first.
            if (ct - lastMoveTime > 500)
                sendMoveDirection(emd);
            lastMoveTime = ct;
        }
        // setX and setY place the knob's top-left corner, so half its width is taken off to centre
        // it on the point.
        x -= imageWidth / 2;
        y -= imageWidth / 2;
        centerImage.setX((float) x);
        centerImage.setY((float) y);
    }

    /**
     * Puts the knob back in the pad centre, with the same square assumption, and sends E_Stop.
     * lastDirection is left as it was, so a new touch in the previous direction counts as
     * unchanged and falls under the 500 ms rule.
     */
    private void resetCenterImage() {
        float x = controlWidth / 2 - imageWidth / 2;
        float y = controlWidth / 2 - imageWidth / 2;
        centerImage.setX(x);
        centerImage.setY(y);
        sendMoveDirection(Cc.EMoveDirection.E_Stop);
    }

    private void sendMoveDirection(Cc.EMoveDirection moveDirection) {
        // The request is bound until PAUSE, so its result is dropped once the screen pauses. A
        // null or false result shows code -6, and an error shows -7.
        CcRequests.moveControl(moveDirection)
                .compose(MonitorActivity.this.bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    if (r == null || !r) {
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-6");
                        LogUtils.e(logEnabled, localClassName, ":-6:");
                    }
                }, e -> {
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-7");
                    LogUtils.e(logEnabled, localClassName, ":-7:" + e.getMessage());
                });
    }

    /**
     * Down, show-press, scroll and long-press all move the knob; tap-up and fling are ignored.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            updateJoystick(e.getX(), e.getY());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            updateJoystick(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {


            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll uses e2, the latest event, not e1, where the gesture started.
            updateJoystick(e2.getX(), e2.getY());
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // setIsLongpressEnabled(false) in onCreate stops the detector from calling this.
            updateJoystick(e.getX(), e.getY());
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


            return false;
        }
    };

    //region   recordThing
    private View.OnTouchListener recordTouchListener = (v, event) -> {
        // At 23 and above, the recording permission is requested on each press before the press is
        // handled; the later touches are handled at once. A denial shows a toast, and also a dialog
        // leading to the app settings when the screen is resumed. The answer comes after the
        // framework has recycled the event, so a copy of the press is handled.
        if (SystemUtils.getSdkInt() >= 23 && event.getAction() == MotionEvent.ACTION_DOWN) {
            MotionEvent press = MotionEvent.obtain(event);
            // Bound until DESTROY and limited by take(1), so only the first answer to the request
            // is acted on.
            PermissionUtils.requestPermission(this, android.Manifest.permission.RECORD_AUDIO)
                    .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Boolean b) -> {
                        if (b) {
                            handleRecordTouch(press, v);
                        } else {
                            FuncUtils.showToast(getString(R.string.activity_chat_no_record_permission));
                            if (isResumed) {
                                new com.raldalix.dialog.alert.AlertDialog(this, -2)
                                        .setMessage(getString(R.string.activity_chat_no_record_permission))
                                        .setPositiveText(getString(R.string.go_to_set))
                                        .setNegativeListener((dialog) -> dialog.dismiss())
                                        .setPositiveListener(dialog -> {
                                            dialog.dismiss();
                                            FuncUtils.openAppSettings(this);
                                        }).show();
                            }
                        }
                    });
        } else {
            handleRecordTouch(event, v);
        }
        // Returning false lets the button's own touch handling run as well.
        return false;
    };

    @SuppressLint("ClickableViewAccessibility")
    private void handleRecordTouch(MotionEvent event, View view) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The level is reset to 0 on each press, so a message sent without dragging into a
                // band carries level 0, not the previous message's level.
                recordPopup.onLevelChanged(0);
                // The level bands that ACTION_MOVE tests lie left of the panel width plus 80 from
                // the right edge; the recording dialog itself shows in the middle.
                recordPopup.showRecording();
                // Each recording gets its own file named after the current milliseconds, e.g. "/_"
                // plus the time and ".wav" under the voice directory.
                voiceRecorder.startRecording(StorageUtils.getVoiceDir() + "/_" + System.currentTimeMillis() + ".wav");
                break;
            case MotionEvent.ACTION_UP:
                // Recording is stopped only while the popup is showing. If the popup was already
                // dismissed (one second left, or a voice change error), this UP does not call
                // stopRecording.
                if (recordPopup.isShowing()) {
                    recordPopup.dismiss();
                    voiceRecorder.stopRecording();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 判断是否移动出去
                if (recordPopup.isShowing()) {

                    // The finger must lie in a strip 50 wide that ends at the popup's left edge.
                    // Inside it, three bands of one height each, separated by gaps of one height,
                    // pick levels 1 to 3. Anywhere else gives level 0. The level left at release
                    // is the one onFileSaved sends.
                    int left = layoutPanel.getWidth() + DensityUtils.dp2px(this, 80.0F);
                    // Worked example at density 3 on a 1080-wide screen with a 200-wide panel: 80
                    // dp is 240, left is 440, popupLeft is 640, and the strip spans x 490 to 640.
                    int popupLeft = ScreenUtils.getScreenWidth(this) - left;
                    int width = DensityUtils.dp2px(this, 50.0F);
                    if (popupLeft - width <= event.getRawX() && event.getRawX() <= ScreenUtils.getScreenWidth(this) - left) {
                        // Top of a 290 dp box centred vertically. On a 1920-high screen at density
                        // 3, this gives 525; with padding 60 and height 150, the bands are y
                        // 585–735, 885–1035 and 1185–1335.
                        int changePopupTop = (ScreenUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 290.0F)) / 2;
                        int height = DensityUtils.dp2px(this, 50.0F);
                        int padding = DensityUtils.dp2px(this, 20.0F);
                        if (changePopupTop + padding <= event.getRawY() && event.getRawY() <= changePopupTop + padding + height) {
                            recordPopup.onLevelChanged(1);
                        } else if (changePopupTop + padding + height * 2 <= event.getRawY() && event.getRawY() <= changePopupTop + padding + height * 3) {
                            recordPopup.onLevelChanged(2);
                        } else if (changePopupTop + padding + height * 4 <= event.getRawY() && event.getRawY() <= changePopupTop + padding + height * 5) {
                            recordPopup.onLevelChanged(3);
                        } else {
                            recordPopup.onLevelChanged(0);
                        }
                    } else {
                        recordPopup.onLevelChanged(0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // 异常消除
                if (recordPopup.isShowing()) {
                    recordPopup.dismiss();
                    voiceRecorder.stopRecording();
                }
                break;
        }
    }

    /**
     * Recorder callbacks post to the UI thread before they touch toasts or the dialog.
     */
    private VoiceRecorder.RecordListener recordCallback = new VoiceRecorder.RecordListener() {

        @Override
        public void onError() {
            MonitorActivity.this.runOnUiThread(() -> FuncUtils.showToast("record:" + getString(R.string.fail) + ":-9"));
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLevel(double volume) {
            MonitorActivity.this.runOnUiThread(() -> {
                if (!volumeLocked) {
                    // 将音量换算成1~10级显示
                    int db = (int) volume;
                    // Maps the recorder's value to 1–10 with integer division. Up to 30 gives 1
                    // and 80 or more gives 10; 55 gives 25*9/50+1=5, and 79 gives 49*9/50+1=9.
                    int level = db >= 80 ? 10 : db <= 30 ? 1 : (db - 30) * 9 / 50 + 1;
                    recordPopup.setVoiceLevel(level);
                }
            });
        }

        @Override
        public void onRecordEnd(int recordTime) {
        }

        @Override
        public void onCountdown(int seconds) {
            // The seconds value is not used; every call shows the same too-short toast.
            MonitorActivity.this.runOnUiThread(() -> FuncUtils.showToast(getString(R.string.toast_record_time_too_short)));
        }

        @Override
        public void onConvertStart(int recordTime) {
            MonitorActivity.this.runOnUiThread(() -> FuncUtils.showToast(getString(R.string.are_changeing_voice)));
        }

        @Override
        public void onConvertSuccess(int durationSeconds) {
            LogUtils.i(MonitorActivity.this.logEnabled, MonitorActivity.this.localClassName, "recordCallBack:onChangeVoiceEnd");
        }

        @Override
        public void onConvertFail(int durationSeconds) {
            MonitorActivity.this.runOnUiThread(() -> {
                FuncUtils.showToast("record:" + getString(R.string.fail) + ":-10");
                recordPopup.dismiss();
            });
        }

        @Override
        public void onProgress(int secondLeft) {
            MonitorActivity.this.runOnUiThread(() -> {
                FuncUtils.showToast(getString(R.string.dialog_recording_time_left) + secondLeft + getString(R.string.second));
                if (secondLeft == 1)
                    recordPopup.dismiss();
            });
        }

        @Override
        public void onFileSaved(String filePath, int length) {
            LogUtils.i(MonitorActivity.this.logEnabled, MonitorActivity.this.localClassName, "recordCallBack:onAllEnd");
            MonitorActivity.this.runOnUiThread(() -> {
                // The level is read from the popup at save time: the last one set by ACTION_MOVE,
                // or 0 from ACTION_DOWN. Sending is bound until DESTROY; false shows code -11 and
                // an error shows -12.
                EMMessage vmessage = EaseHelper.createVoiceMessage(length, recordPopup.getLevel(), filePath);
                EaseHelper.getInstance().sendMessage(vmessage)
                        .compose(MonitorActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Boolean b) -> {
                            if (!b) {
                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-11");
                            } else {
                                FuncUtils.showToast(getString(R.string.success));
                            }
                        }, e -> {
                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-12");
                            LogUtils.e(logEnabled, localClassName, ":-12:" + e.getMessage());
                        });
            });
        }
    };
    //end region

    //endregion

    //---------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the screen closes before any setup. onDestroy checks
        // the same flag to skip cleanup of fields that were never set.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_monitor);

        centerImage = (ImageView) findViewById(R.id.img_center);
        controlLayout = (RelativeLayout) findViewById(R.id.control);
        robotSurface = (EMOppositeSurfaceView) findViewById(R.id.surface_robot);
        localSurface = (EMLocalSurfaceView) findViewById(R.id.surface_mine);

        // The robot flavor decides whether the joystick shows. Other flavors keep the visibility
        // set in the layout.
        if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidCommon"))
            controlLayout.setVisibility(View.VISIBLE);
        else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidHoneyBot"))
            controlLayout.setVisibility(View.VISIBLE);
        else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HoneyDeer"))
            controlLayout.setVisibility(View.INVISIBLE);
        if (controlLayout != null) {
            controlLayout.setOnTouchListener((v, event) -> {
                // On lift the knob recentres and stop is sent, and then the event still goes to
                // the detector.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    resetCenterImage();
                // The detector is read only when a touch arrives, and by then onCreate has created
                // it a few lines below.
                return MonitorActivity.this.gestureDetector.onTouchEvent(event);
            });
        }

        gestureDetector = new GestureDetector(this, gestureListener);
        // After a long press the detector reports no more scrolls, so a finger held still and then
        // moved would no longer steer.
        gestureDetector.setIsLongpressEnabled(false);

        findViewById(R.id.txt_exit).setOnClickListener(clickListener);

        findViewById(R.id.txt_voice).setOnClickListener(clickListener);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The call audio mode starts with the speakerphone on, which matches muted false.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);

        // Each screen listens to the call; the one it replaces removed its own listener on destroy.
        // When the screen is recreated, isBusy is still true, so no second call is placed. The
        // saved-state block below reattaches the surfaces instead.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
        if (!AppState.isBusy) {
            // Possible outcomes: null gives -4 and an error gives -5. A refusal shows a dialog
            // that ends the call. If the robot is already in a video session with another or
            // unknown user, an info dialog with -3 shows and the screen stays. If that session is
            // with this user, or there is none, the video call is placed.
            CcRequests.monitorVideo(AppState.currentUser.uid)
                    .compose(MonitorActivity.this.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        if (r != null) {
                            if (r.getAccept()) {
                                if (r.getIsVideoing()) {
                                    UserBean userBean = AppState.getUserByUid(r.getPhoneUid());
                                    // The "{0}" placeholder is replaced with the other user's
                                    // nickname, or "unknown" when the uid matches no known user.
                                    String videos = getString(R.string.activity_video_chat_is_videoing);
                                    if (userBean == null) {
                                        LogUtils.e(logEnabled, localClassName, "-3");
                                        if (isResumed) {
                                            new com.raldalix.dialog.alert.AlertDialog(this, -1)
                                                    .setMessage(videos.replace("{0}", "unknown") + ":-3")
                                                    .setPositiveListener(pd -> pd.dismiss()).show();
                                        }
                                    } else if (userBean.uid == AppState.currentUser.uid) {
                                        // 如果自己再次尝试连接
                                        try {
                                            EMClient.getInstance().callManager().makeVideoCall(AppState.currentRobot.easeAccount);
                                        } catch (HyphenateException e) {
                                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-21");
                                            LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-21");
                                            showNetworkError("-21");
                                        }
                                    } else {
                                        LogUtils.e(logEnabled, localClassName, "-3");
                                        if (isResumed) {
                                            new com.raldalix.dialog.alert.AlertDialog(this, -1)
                                                    .setMessage(videos.replace("{0}", userBean.nickName) + ":-3")
                                                    .setPositiveListener(pd -> pd.dismiss()).show();
                                        }
                                    }
                                } else {
                                    try {
                                        EMClient.getInstance().callManager().makeVideoCall(AppState.currentRobot.easeAccount);
                                    } catch (HyphenateException e) {
                                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                                        LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-2");
                                        showNetworkError("-2");
                                    }
                                }
                            } else {
                                LogUtils.e(logEnabled, localClassName, "机器人拒绝与您通话！");
                                showErrorDialog(getString(R.string.activity_video_chat_refuse_call), "");
                            }
                        } else {
                            LogUtils.e(logEnabled, localClassName, "-4");
                            showNetworkError("-4");
                        }
                    }, e -> {
                        LogUtils.e(logEnabled, localClassName, "-5");
                        showNetworkError("-5");
                    });
            // Entry is reported only when this instance starts a new call, not after a recreation.
            AccountManager.reportApkBehavior(this, "MONITOR", "IN");
        }

        //region   recordThing
        findViewById(R.id.txt_record).setOnTouchListener(recordTouchListener);

        recordPopup = new RecordingDialog(this, R.drawable.dialog_record_round_bg);
        // The recorder is created here and released in onDestroy; the record button's handlers use
        // it through recordCallback.
        voiceRecorder = new VoiceRecorder(null);
        voiceRecorder.setListener(recordCallback);

        layoutPanel = findViewById(R.id.layout_panel);
        // Cleared on each creation, so a later destroy clears AppState.isBusy unless another state
        // save comes first.
        savingState = false;
        //endregion

        //region   videoPart
        if (savedInstanceState != null) {
            // Only the muted case needs work, because the speakerphone was already turned on above
            // for muted false.
            muted = savedInstanceState.getBoolean(muteKey, false);
            if (muted) {
                audioManager.setSpeakerphoneOn(false);
                findViewById(R.id.txt_voice).setSelected(true);
            }

            if (robotSurface != null && localSurface != null)
                EMClient.getInstance().callManager().setSurfaceView(localSurface, robotSurface);

            // -111 marks "no value saved". Otherwise the saved visibility is restored, so a call
            // that had already connected does not show the loading indicator again.
            int progressBarVisibility = savedInstanceState.getInt(loadingKey, -111);
            if (progressBarVisibility != -111)
                findViewById(R.id.progress_bar).setVisibility(progressBarVisibility);
        }
        //endregion

        findViewById(R.id.img_get_screen).setOnClickListener(v -> {
            onError();
            EaseHelper.getInstance().takeScreenshot(this);
            onDisconnected();
        });

        // Set last, so the check above saw the value from before this instance.
        AppState.isBusy = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppState.needsEntryScreen)
            return;
        // The audio manager and call listener below were set up in onCreate whenever
        // needsEntryScreen was false.
        if (voiceRecorder != null)
            voiceRecorder.release();
        // The device's audio goes back from the call mode that onCreate set.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);

        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);

        AccountManager.reportApkBehavior(this, "MONITOR", "OUT");
        try {
            // Release failures are caught and logged so that the AppState.isBusy update below
            // still runs.
            if (robotSurface != null)
                robotSurface.release();
            if (localSurface != null)
                localSurface.release();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // While state is being saved for recreation, isBusy stays true so the new instance does
        // not start another call. A screen that is finishing clears it even after a save.
        if (!savingState || isFinishing()) {
            AppState.isBusy = false;
        }

    }

    @Override
    public void onBackPressed() {
        // When the screen is not resumed, back does nothing, so the screen is not closed without
        // the dialog.
        if (isResumed) {
            com.raldalix.dialog.alert.AlertDialog alertDialog = new com.raldalix.dialog.alert.AlertDialog(this, -1);
            alertDialog.setMessage(getString(R.string.activity_video_chat_end_calling))
                    .setPositiveListener(pd -> {
                        pd.dismiss();
                        // Same ending as the error dialog: end the call, remove the listener, then
                        // finish. A missing call is logged with -8 and does not stop the finish.
                        try {
                            EMClient.getInstance().callManager().endCall();
                            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
                        } catch (EMNoActiveCallException e) {
                            e.printStackTrace();
                            LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-8");
                        }
                        finish();
                    })
                    .setNegativeListener(pd -> pd.dismiss()).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(muteKey, muted);
        // The visibility is stored as the View constant, so onCreate can pass it straight back to
        // setVisibility.
        outState.putInt(loadingKey, findViewById(R.id.progress_bar).getVisibility());
        savingState = true;
        AppState.isBusy = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Widths are 0 before layout, so they are measured on the first focus gain and never
        // again.
        if (hasFocus && needsLayout) {
            controlWidth = controlLayout.getWidth();
            imageWidth = centerImage.getWidth();
            // Both coordinates use controlWidth, so the pad is treated as square.
            centerPoint = new Point((int) controlWidth / 2, (int) controlWidth / 2);
            needsLayout = false;
        }
    }
}
