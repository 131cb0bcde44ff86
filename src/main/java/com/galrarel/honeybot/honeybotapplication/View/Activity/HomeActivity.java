/*
 * Builds the app's home screen, which sends the user to the video, monitor, chat, music, control,
 * story, binding and option screens. Each action is gated by permission, robot-online and login
 * checks. onCreate adapts the layout to the robot flavor returned by PathConfig, shows the
 * first-run guide, and subscribes to shared robot-state and unread-count streams until destroy.
 * onResume refreshes push status, starts the arrow blink and may show a promotional popup whose
 * content comes from SpUtils keys. checkAppUpdate reacts to BgService update events by offering a
 * download, an install or the resumption of a stored download. Touch events go to a gesture
 * detector, where a downward fling opens the status screen.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.ui.XTextView;
import com.raldalix.common.utils.BackPressUtils;
import com.raldalix.common.utils.DownloadUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.ScreenUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AppUpdateBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.ArrowView;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home screen activity; the shared AppState fields it reads (currentUser, currentRobot, isBusy,
 * firstOpenApp) must be filled in before the subscriptions below fire.
 */
public class HomeActivity extends BaseActivity {
    private TextView unreadNumView = null;
    /**
     * Set by the first download result in checkAppUpdate so that the download id is saved to
     * SpUtils only once. Later progress results for the same download do not overwrite it.
     */
    private boolean updateHandled = false;
    /**
     * Created in onCreate and used by onTouchEvent; its listener opens StatusActivity on a large
     * downward fling.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onBackPressed() {
        // A first press only shows the exit hint; a confirming press runs onExit, which tears the
        // app down rather than just closing this screen.
        BackPressUtils.exitOnDoubleBack(this, "", 2000, new BackPressUtils.Callback() {
            @Override
            public void onFirstPress() {
                FuncUtils.showToast(getString(R.string.activity_home_exit));
            }

            @Override
            public void onExit() {
                // The quit is reported before EaseHelper is released and the background service is
                // stopped, so the report is sent while the app is still fully running.
                AccountManager.reportApkBehavior(HomeActivity.this, "SYSTEM_START_QUIT", "OUT");
                EaseHelper.getInstance().release();
                BgService.stopBgService();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppState asks for the entry screen, this activity closes at once and none of the
        // views, listeners or subscriptions below are set up.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_home);

            // The flavor picks the background, which text entries show, and the icon and label of
            // xtv_control. A flavor that matches none of the three keeps the layout's own
            // defaults.
            if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidHoneyBot")) {
                findViewById(R.id.layout).setBackgroundResource(R.drawable.activity_home);
                findViewById(R.id.txt_video_explain).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_story_mode).setVisibility(View.VISIBLE);

                Drawable top = getResources().getDrawable(R.drawable.activity_home_control_robot);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set from the drawable's own size first.
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getMinimumHeight());
                ((XTextView) findViewById(R.id.xtv_control)).setCompoundDrawables(null, top, null, null);
                ((XTextView) findViewById(R.id.xtv_control)).setText(R.string.activity_home_control_robot_txt);
            } else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidCommon")) {
                findViewById(R.id.layout).setBackground(null);
                findViewById(R.id.txt_video_explain).setVisibility(View.INVISIBLE);
                findViewById(R.id.txt_story_mode).setVisibility(View.VISIBLE);

                Drawable top = getResources().getDrawable(R.drawable.activity_home_control_robot);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getMinimumHeight());
                ((XTextView) findViewById(R.id.xtv_control)).setCompoundDrawables(null, top, null, null);
                ((XTextView) findViewById(R.id.xtv_control)).setText(R.string.activity_home_control_robot_txt);
            } else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HoneyDeer")) {
                findViewById(R.id.layout).setBackgroundResource(R.drawable.activity_home_deer);
                findViewById(R.id.txt_video_explain).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_story_mode).setVisibility(View.INVISIBLE);

                Drawable top = getResources().getDrawable(R.drawable.activity_main_story_mode);
                top.setBounds(0, 0, top.getIntrinsicWidth(), top.getMinimumHeight());
                ((XTextView) findViewById(R.id.xtv_control)).setCompoundDrawables(null, top, null, null);
                ((XTextView) findViewById(R.id.xtv_control)).setText(R.string.activity_main_story_mode_push_one_line);
            }

            findViewById(R.id.txt_video).setOnClickListener(clickListener);
            findViewById(R.id.img_option).setOnClickListener(clickListener);
            findViewById(R.id.img_scan).setOnClickListener(clickListener);
            // The label given to xtv_control above decides what this click does; see the
            // layout_control case in clickListener.
            findViewById(R.id.layout_control).setOnClickListener(clickListener); //实际上是两个操作，0控制机器人或者1短故事入口
            findViewById(R.id.layout_music).setOnClickListener(clickListener);
            findViewById(R.id.layout_monitor).setOnClickListener(clickListener);
            findViewById(R.id.txt_story_mode).setOnClickListener(clickListener);
            findViewById(R.id.txt_video_explain).setOnClickListener(clickListener);
            findViewById(R.id.ArrowView).setOnClickListener(clickListener);

            // A fling counts only when the finger moves down by more than a tenth of the screen
            // height. For example, on a 1920 px tall screen it must travel over 192 px downward,
            // and upward or shorter flings are ignored.
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    float dy = e2.getY() - e1.getY();
                    if (dy > ScreenUtils.getScreenHeight(HomeActivity.this) / 10f) {
                        startActivity(new Intent(HomeActivity.this, StatusActivity.class));
                        overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                    }
                    // The fling is always reported as handled, whether or not it opened the status
                    // screen.
                    return true;
                }
            });

            findViewById(R.id.layout_chat).setOnClickListener(clickListener); //聊天

            //未读消息数
            unreadNumView = (TextView) findViewById(R.id.txt_un_read_num);
            // The unread badge starts hidden and is shown only once unreadCountSubject emits a
            // positive count.
            unreadNumView.setVisibility(View.INVISIBLE);

            // The guide overlay lives in a ViewStub and is inflated only on first open, so
            // txt_control_title and txt_control_desc can be looked up only after the inflate.
            if (AppState.firstOpenApp) {
                ((ViewStub) findViewById(R.id.view_stub_guide)).inflate();
                TextView title = (TextView) findViewById(R.id.txt_control_title);
                TextView txt = (TextView) findViewById(R.id.txt_control_desc);

                if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidCommon")) {
                    title.setText(getString(R.string.activity_home_control_robot_txt));
                    txt.setText(getString(R.string.activity_home_control_robot_txt));
                } else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidHoneyBot")) {
                    title.setText(getString(R.string.activity_home_control_robot_txt));
                    txt.setText(getString(R.string.activity_home_control_robot_txt));
                } else if (PathConfig.getRobotFlavor().equalsIgnoreCase("HoneyDeer")) {
                    title.setText(getString(R.string.activity_main_story_mode_push_one_line));
                    txt.setText(getString(R.string.activity_main_story_mode_push_one_line));
                }

                ((ImageButton) findViewById(R.id.img_btn_guide_close)).setOnClickListener(v -> {
                    // Clearing the in-memory flag and persisting SP_FIRST_OPEN_APP as false keeps
                    // the guide from coming back on this run and on later launches.
                    AppState.firstOpenApp = false;
                    findViewById(R.id.layout_guide_mask).setVisibility(View.GONE);
                    SpUtils.getInstance().putBoolean("SP_FIRST_OPEN_APP", false);
                });
            }

            // Reports entry ("IN"); onExit in onBackPressed reports the matching "OUT".
            AccountManager.reportApkBehavior(this, "SYSTEM_START_QUIT", "IN");

            if (AppState.robotSubject != null) {
                // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed.
                // Results are delivered on the main thread because they update a TextView, and
                // errors are swallowed.
                AppState.robotSubject.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(robotBean -> {
                    if (robotBean != null) {
                        TextView txtDefaultRobot = (TextView) findViewById(R.id.txt_default_robot);
                        // The robot bean only triggers the refresh; the text itself is read from
                        // AppState.currentUser and AppState.currentRobot. A default robot uid of
                        // zero or below shows the no-default-robot text.
                        if (AppState.currentUser.defaultRobotuid <= 0) {
                            txtDefaultRobot.setText(getString(R.string.activity_home_default_robot) + getString(R.string.activity_home_no_default_robot));
                        } else {
                            String onOffState = AppState.currentRobot.isOnline ? getString(R.string.robot_online) : getString(R.string.robot_offline);

                            String name = AppState.currentRobot.nickName;
                            // Long nicknames are cut to 8 characters plus "...". For example, an
                            // 11-character name "HoneyRobot1" is shown as "HoneyRob...".
                            if (name.length() >= 8) {
                                name = name.substring(0, 8) + "...";
                            }
                            txtDefaultRobot.setText(getString(R.string.activity_home_default_robot) + name + " " + onOffState);
                        }
                    }
                }, throwable -> {
                });
            }

            if (EaseHelper.getInstance().unreadCountSubject != null) {
                EaseHelper.getInstance().unreadCountSubject.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                    LogUtils.i(logEnabled, localClassName, "rxUnReadMsgNum:" + String.valueOf(integer));
                    // Only a positive count is shown; zero or a negative count hides the badge
                    // again.
                    if (integer > 0) {
                        unreadNumView.setText(String.valueOf(integer));
                        unreadNumView.setVisibility(View.VISIBLE);
                    } else {
                        unreadNumView.setVisibility(View.INVISIBLE);
                    }
                }, throwable -> LogUtils.e(logEnabled, localClassName, "rxUnReadMsgNum:" + throwable.getMessage()));
            }

            // Called only from onCreate, and its subscription is bound until PAUSE, so it reacts
            // to update events only until the first pause.
            checkAppUpdate();

            AccountManager.fetchAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ArrowView) findViewById(R.id.ArrowView)).stopBlink();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Push status is requested only when a user is logged in and a default robot uid other
        // than -1 is set. A null status is ignored so that AppState keeps its previous robot
        // status.
        if (AppState.currentUser != null && AppState.currentUser.defaultRobotuid != -1) {
            CcRequests.getPushStatus().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(status -> {
                        if (status != null) {
                            AppState.updateRobotStatus(status);
                        }
                    }, e -> {
                    }
            );
        }

        // Starts the arrow blink 1.1 s after resume. Binding until PAUSE drops the pending start
        // if the screen is paused first, and onPause stops any blink already running.
        Observable.just(1).compose(bindUntilEvent(ActivityEvent.PAUSE)).delay(1100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> ((ArrowView) findViewById(R.id.ArrowView)).setDown().startBlink(), throwable -> {
        });

        // Uses case-sensitive equals here, while onCreate compares flavors with equalsIgnoreCase.
        if (PathConfig.getRobotFlavor().equals("HyAndroidHoneyBot")) {
            if (AccountManager.isPopupDue()) {
                // The popup is posted 1.5 s later through unreadNumView. updatePopupTime runs
                // right after it is shown, so isPopupDue sees the new time on the next resume.
                unreadNumView.postDelayed(() -> {
                    showTipsPopWindow();
                    AccountManager.updatePopupTime();
                }, 1500);
            }
        }
    }

    /**
     * One listener serves every clickable view and branches on the view id. Asynchronous work is
     * bound until PAUSE, so results that arrive after leaving the screen are dropped.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.layout_monitor:
                // The monitor needs both record and camera permission; a refusal does nothing.
                FuncUtils.requestRecordAndCameraPermission(this).compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribe(ok -> {
                    if (ok) {
                        // If the EaseHelper session is not logged in, it logs in first and opens
                        // the monitor directly. The online and busy checks run only on the
                        // already-logged-in path.
                        if (!EaseHelper.getInstance().loggedIn) {
                            loginThenStartActivity(MonitorActivity.class);
                        } else {
                            if (FuncUtils.checkRobotOnline(this)) {
                                // While AppState.isBusy is set, a retry toast is shown instead of
                                // opening the monitor.
                                if (AppState.isBusy) {
                                    FuncUtils.showToast(HomeActivity.this.getString(R.string.loading_and_try_again));
                                } else {
                                    startActivity(new Intent(this, MonitorActivity.class));
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.layout_music:
                startActivity(new Intent(HomeActivity.this, XMusicMainActivity.class));
                break;

            case R.id.txt_video_explain:
                Intent viewIntent = new Intent();
                viewIntent.setAction("android.intent.action.VIEW");
                // Each known flavor gets its own download page address. Any other flavor keeps the
                // empty string, which is still parsed and passed to the VIEW intent.
                String url = "";
                if (PathConfig.getRobotFlavor().equals("HyAndroidHoneyBot")) {
                    url = "http://downloads.example:5120/download/?";
                } else if (PathConfig.getRobotFlavor().equals("HyAndroidCommon")) {
                    url = "http://downloads.example:5120/download/?type=1&";
                } else if (PathConfig.getRobotFlavor().equals("HoneyDeer")) {
                    url = "http://downloads.example:5120/download/?type=2&";
                }
                viewIntent.setData(Uri.parse(url));
                // FLAG_ACTIVITY_NEW_TASK opens the handling app, usually a browser, in its own
                // task.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
                break;

            case R.id.txt_video:
                // Same gate as the monitor: camera and record permission, then login or the online
                // and busy checks, before VideoChatActivity opens.
                FuncUtils.requestRecordAndCameraPermission(this).compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribe(ok -> {
                    if (ok) {
                        if (!EaseHelper.getInstance().loggedIn) {
                            loginThenStartActivity(VideoChatActivity.class);
                        } else {
                            if (FuncUtils.checkRobotOnline(this)) {
                                if (AppState.isBusy) {
                                    FuncUtils.showToast(HomeActivity.this.getString(R.string.loading_and_try_again));
                                } else {
                                    startActivity(new Intent(HomeActivity.this, VideoChatActivity.class));
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.layout_chat:
                // Chat needs a default robot but only record permission, and it skips the
                // robot-online and busy checks.
                if (FuncUtils.checkDefaultRobotSet(this)) {
                    FuncUtils.requestRecordPermission(this).compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribe(ok -> {
                        if (ok) {
                            if (!EaseHelper.getInstance().loggedIn) {
                                loginThenStartActivity(ChatActivity.class);
                            } else {
                                startActivity(new Intent(HomeActivity.this, ChatActivity.class));
                            }
                        }
                    });
                }
                break;

            case R.id.ArrowView:
                startActivity(new Intent(HomeActivity.this, StatusActivity.class));
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
                break;

            case R.id.img_scan:
                startActivity(new Intent(HomeActivity.this, BindActivity.class));
                break;

            case R.id.img_option:
                startActivity(new Intent(HomeActivity.this, OptionsActivity.class));
                break;

            // This case and the story branch of layout_control run the same playStoryMachine
            // request.
            case R.id.txt_story_mode:  //此二者功能位置相同
                if (FuncUtils.checkRobotOnline(this)) {
                    CcRequests.playStoryMachine().compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
                                // A null or false reply counts as failure. The ":-0" and ":-1"
                                // suffixes tell a refused request apart from a request error.
                                if (ok != null && ok) {
                                    // The success dialog is shown only while the activity is
                                    // resumed, so no dialog is attached to a screen the user has
                                    // left.
                                    if (isResumed) {
                                        AlertDialog alert = new AlertDialog(HomeActivity.this, -3).setMessage(HomeActivity.this.getString(R.string.success)).setPositiveListener(Dialog::dismiss);
                                        alert.show();
                                    }
                                } else {
                                    FuncUtils.showToast(HomeActivity.this.getString(R.string.internet_busy) + ":-0");
                                }
                            }, e -> {
                                FuncUtils.showToast(HomeActivity.this.getString(R.string.internet_busy) + ":-1");
                                LogUtils.e(logEnabled, localClassName, ":-1:" + e.getMessage());
                            }
                    );
                }
                break;

            case R.id.layout_control:
                // The action is chosen by comparing the label onCreate put on xtv_control with
                // string resources. The control-robot label opens ControlRobotActivity after the
                // online check, and the story label starts the story machine.
                if (((XTextView) findViewById(R.id.xtv_control)).getText().toString().equalsIgnoreCase(getString(R.string.activity_home_control_robot_txt))) {
                    if (FuncUtils.checkRobotOnline(this)) {
                        startActivity(new Intent(HomeActivity.this, ControlRobotActivity.class));
                    }
                } else if (((XTextView) findViewById(R.id.xtv_control)).getText().toString().equalsIgnoreCase(getString(R.string.activity_main_story_mode_push_one_line))) {
                    // Same request and result handling as the txt_story_mode case.
                    if (FuncUtils.checkRobotOnline(this)) {
                        CcRequests.playStoryMachine().compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
                                    if (ok != null && ok) {
                                        if (isResumed) {
                                            AlertDialog alert = new AlertDialog(HomeActivity.this, -3).setMessage(getString(R.string.success)).setPositiveListener(Dialog::dismiss);
                                            alert.show();
                                        }
                                    } else {
                                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                                    }
                                }, e -> {
                                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                                    LogUtils.e(logEnabled, localClassName, ":-1:" + e.getMessage());
                                }
                        );
                    }
                }
                break;

            default:
                break;
        }
    };

    /**
     * Logs into the EaseHelper session with the current user's stored account, then opens the
     * given screen. currentUser must be non-null here.
     */
    private void loginThenStartActivity(Class activityClass) {
        // onError is called before the login starts, and onDisconnected is called on both the
        // success and the failure paths once the login ends.
        onError();
        EaseHelper.getInstance().login(AppState.currentUser.easeAccount, AppState.currentUser.easePassword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
            onDisconnected();
            if (ok) {
                startActivity(new Intent(HomeActivity.this, activityClass));
            } else {
                // A login that completes with false shows the "-2" toast; a login that throws
                // shows "-3" and is logged.
                FuncUtils.showToast(getString(R.string.internet_busy) + "-2");
            }
        }, throwable -> {
            onDisconnected();
            FuncUtils.showToast(getString(R.string.internet_busy) + "-3");
            LogUtils.e(logEnabled, localClassName, ":-3:" + throwable.getMessage());
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPopupWeb(WebView webView, String url) {
        // The WebView is made visible even when the url is empty, but a page is loaded only for a
        // non-null, non-empty url.
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (url != null && !"".equals(url)) {
            // A color of 0 is fully transparent, so the popup's own background shows through the
            // page.
            webView.setBackgroundColor(0);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                    view.loadUrl(url);
                    // Returning true after loadUrl keeps the link inside this WebView rather than
                    // handing it to another app.
                    return true;
                }
            });
            webView.loadUrl(url);
        }
    }

    /**
     * Looks up iv_url in the given view, which is the popup's root in every call here, makes it
     * visible and lets Glide load the url into it.
     */
    private void loadPopupImage(View view, String url) {
        Log.e(localClassName, "openImage: ");
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_url);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).into(imageView);
    }

    /**
     * Shows a full-screen, focusable popup and picks its content from SpUtils values in a fixed
     * order of priority; the first non-empty key wins.
     */
    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    private void showTipsPopWindow() {
        View popupView = this.getLayoutInflater().inflate(R.layout.activity_home_popupwindow, null);
        // MATCH_PARENT in both directions and the focusable flag make the popup cover the screen
        // and take input until it is dismissed.
        final PopupWindow popWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        ColorDrawable colorDrawable = new ColorDrawable(0xe0333333);
        // With clipping disabled the popup may extend past the screen edges, so the dim background
        // also covers the system bar areas.
        popWindow.setClippingEnabled(false);
        popWindow.setBackgroundDrawable(colorDrawable);
        // 使其聚集
        popWindow.setFocusable(true);
        try {
            // unreadNumView only supplies the window to attach to. A failure to show is caught and
            // printed so that onResume is not interrupted.
            popWindow.showAtLocation(unreadNumView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(SpUtils.getInstance().getString("SP_ATTR1_JUMP_IMG"))) {
            Log.e(localClassName, "showTipsPopWindow: 1");
            loadPopupImage(popupView, SpUtils.getInstance().getString("SP_ATTR1_JUMP_IMG"));
            // First choice is the jump image; tapping it opens SP_ATTR1_JUMP_URL in the full-size
            // WebView inside the popup.
            popupView.findViewById(R.id.iv_url).setOnClickListener(v -> loadPopupWeb((WebView) popupView.findViewById(R.id.web_view_popup_match_parent), SpUtils.getInstance().getString("SP_ATTR1_JUMP_URL")));
        } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("SP_ATTR1_JUMP_URL"))) {
            Log.e(localClassName, "showTipsPopWindow: 2");
            loadPopupImage(popupView, SpUtils.getInstance().getString("SP_ATTR1_JUMP_URL"));
            // With only a jump url set, that url is loaded as the image, and tapping it just
            // closes the popup.
            popupView.findViewById(R.id.iv_url).setOnClickListener(v -> popWindow.dismiss());
        } else if (!TextUtils.isEmpty(SpUtils.getInstance().getString("SP_ATTR1_JUMPV_IMG"))) {
            Log.e(localClassName, "showTipsPopWindow: 3");
            loadPopupImage(popupView, SpUtils.getInstance().getString("SP_ATTR1_JUMPV_IMG"));
            popupView.findViewById(R.id.iv_url).setOnClickListener(v -> {
                Intent intent1 = new Intent();
                // The target activity class is this package's Activity prefix plus the name stored
                // under SP_ATTR1_JUMPV_VIEW.
                intent1.setClassName(getPackageName(), "com.galrarel.honeybot.honeybotapplication.View.Activity." + SpUtils.getInstance().getString("SP_ATTR1_JUMPV_VIEW"));
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent1, 0);
                // The activity is started, and the popup closed, only when the package manager
                // resolves the class. An unknown name leaves the tap without effect.
                if (activities != null && activities.size() > 0) {
                    startActivity(intent1);
                    popWindow.dismiss();
                }
            });
        } else if (TextUtils.isEmpty(SpUtils.getInstance().getString("SP_ATTR1_IMG"))) {
            Log.e(localClassName, "showTipsPopWindow: 4");
            // With no SP_ATTR1_IMG, the popup falls back to the SP_ATTR1_WEB page in the smaller
            // WebView. If that value is also empty, the WebView is shown blank.
            loadPopupWeb((WebView) popupView.findViewById(R.id.web_view_popup), SpUtils.getInstance().getString("SP_ATTR1_WEB"));
        } else {
            Log.e(localClassName, "showTipsPopWindow: 5");
            loadPopupImage(popupView, SpUtils.getInstance().getString("SP_ATTR1_IMG"));
        }

        // The close button dismisses the popup whichever content branch was taken.
        popupView.findViewById(R.id.iv_close).setOnClickListener(v -> popWindow.dismiss());

        LogUtils.e(logEnabled, localClassName, "showTipsPopWindow");
    }

    private void checkAppUpdate() {
        try {
            // Nothing is subscribed when the background service or its update subject does not
            // exist yet. Exceptions from the setup are caught and printed.
            if (BgService.instance != null && BgService.instance.updateSubject != null) {
                // delay moves each event off the main thread, so the handler switches back with
                // runOnUiThread before building dialogs.
                BgService.instance.updateSubject.delay(1000, TimeUnit.MILLISECONDS).compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribe(bean -> runOnUiThread(() -> {
                    //-3:继续已有下载，-2:有新apk需下载，-1:已下载可安装
                    switch (bean.type) {
                        case -2:
                            if (isResumed) {
                                // New APK: a non-cancelable dialog offers the download. The file
                                // goes to the directory type and name that AppUpdateBean derives
                                // from the new version, under the app name, with the APK MIME
                                // type.
                                AlertDialog alert = new AlertDialog(HomeActivity.this, -1).setTitle(getString(R.string.new_version) + bean.newVersion).setMessage(bean.updateLog).setNegativeListener(Dialog::dismiss).setPositiveListener(dialog -> {
                                            dialog.dismiss();
                                            DownloadUtils.download(HomeActivity.this, bean.newApkDownUrl, AppUpdateBean.getExternalStoragePublicDirectoryType(), AppUpdateBean.getNewApkDownloadName(this, bean.newVersion), getString(R.string.app_name), "application/vnd.android.package-archive")
                                                    .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                                                        // The first result records the download id under the
                                                        // version string as key, which the -3 case later
                                                        // reads to resume tracking that download.
                                                        if (!updateHandled) {
                                                            updateHandled = true;
                                                            SpUtils.getInstance().putLong(bean.newVersion, result.downloadId);
                                                        }
                                                        // Once the DownloadManager reports success,
                                                        // installation starts 3 seconds later on the main
                                                        // thread.
                                                        if (result.status == DownloadManager.STATUS_SUCCESSFUL) {
                                                            Observable.just(1).delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                                                                FuncUtils.installApk(this, bean);
                                                            });
                                                        }
                                                    }, throwable -> {
                                                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                                                        LogUtils.e(logEnabled, localClassName, ":-4:" + throwable.getMessage());
                                                    }
                                            );
                                        }
                                ).setCancelable(false).setCancelableOnTouchOutside(false).setPositiveText(getString(R.string.download));
                                alert.show();
                            }
                            break;
                        case -1:
                            if (isResumed) {
                                // APK already downloaded: the dialog's positive button goes
                                // straight to installation.
                                AlertDialog alert = new AlertDialog(HomeActivity.this, -1).setTitle(getString(R.string.new_version) + bean.newVersion).setMessage(bean.updateLog).setNegativeListener(Dialog::dismiss).setPositiveListener(dialog -> {
                                            dialog.dismiss();
                                            FuncUtils.installApk(this, bean);
                                        }
                                ).setCancelable(false).setCancelableOnTouchOutside(false).setPositiveText(getString(R.string.install));
                                alert.show();
                            }
                            break;
                        case -3:
                            // -199 is the default for a missing key, so when it comes back no
                            // download id was stored for this version and nothing is queried.
                            long id = SpUtils.getInstance().getLong(bean.newVersion, -199);
                            if (id != -199) {
                                // Resumes tracking the stored download; on success it installs
                                // after the same 3-second delay as the fresh-download path, and a
                                // query error shows ":-5".
                                DownloadUtils.queryDownload(this, id).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                                            if (!updateHandled) {
                                                updateHandled = true;
                                                SpUtils.getInstance().putLong(bean.newVersion, result.downloadId);
                                            }
                                            if (result.status == DownloadManager.STATUS_SUCCESSFUL) {
                                                Observable.just(1).delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
                                                    FuncUtils.installApk(this, bean);
                                                });
                                            }
                                        },
                                        throwable -> {
                                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-5");
                                            LogUtils.e(logEnabled, localClassName, ":-5:" + throwable.getMessage());
                                        }
                                );
                            }
                            break;
                        // Any other type value is ignored.
                        default:
                            break;
                    }
                }), throwable -> LogUtils.e(logEnabled, localClassName, "updateBeanBehaviorSubject:" + throwable.getMessage()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event that reaches the activity goes to the gesture detector, and its result
        // is returned as this method's result.
        return gestureDetector.onTouchEvent(event);
    }
}
