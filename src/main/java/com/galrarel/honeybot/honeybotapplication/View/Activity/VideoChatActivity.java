/*
 * Runs a one-to-one video call through the Hyphenate EMClient call manager, using shared AppState.
 * onCreate sets up a full-screen window and in-call audio and registers callStateListener. Unless
 * AppState.isBusy is set, it also asks CcRequests.startVideo whether it may call, and an accepted
 * reply leads to makeVideoCall to AppState.currentRobot.easeAccount. callStateListener answers
 * call states with toasts, hides the progress bar, binds the two surface views or opens
 * showEndCallDialog. Back, txt_exit and the end-call dialog's positive button end the call, remove
 * the listener and finish; onDestroy puts the audio back and clears isBusy on a real exit.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.raldalix.common.utils.ExceptionLogger;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoChatActivity extends BaseActivity
{
    private AudioManager audioManager;
    /**
     * True while the speaker toggle is off. The txt_voice view's selected state follows it, and it
     * is saved across recreation under muteStateKey.
     */
    private boolean muted = false;
    /**
     * Set by onSaveInstanceState; onDestroy reads it to tell a recreation from a real exit.
     */
    private boolean instanceStateSaved = false;
    /**
     * Bundle keys for the mute flag and the progress_bar visibility written in
     * onSaveInstanceState.
     */
    private String muteStateKey = "KEY_IS_MUTE";
    private String loadingStateKey = "KEY_LOADING";

    /**
     * This is the shared failure path: the message is the bad-network text, a colon and the code,
     * e.g. "-11" gives that text followed by ":-11".
     */
    public void showNetworkError(String errorCode)
    {
        showEndCallDialog(getString(R.string.net_work_bad), errorCode);
    }

    public void showEndCallDialog(final String msg, final String errorCode)
    {
        try
        {
            // The dialog is posted to the UI thread so callers on any thread, such as the
            // call-state listener, can use it. When the activity is not resumed nothing is shown
            // and the call keeps running. An empty errorCode leaves the message ending in a bare
            // colon.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isResumed)
                    {
                        // The dialog can't be closed by back or an outside touch, so one of the
                        // two buttons must be chosen; the negative one leaves the call running.
                        new AlertDialog(VideoChatActivity.this, -1)
                                .setCancelable(false)
                                .setCancelableOnTouchOutside(false)
                                .setMessage(msg + ":" + errorCode)
                                .setPositiveListener(new AlertDialog.OnButtonClickListener()
                                {
                                    @Override
                                    public void onClick(Dialog dialog)
                                    {
                                        dialog.dismiss();
                                        // endCall throws EMNoActiveCallException when no call is
                                        // active, as after DISCONNECTED. The catch only logs, so
                                        // finish() still runs; listener removal then falls to
                                        // onDestroy.
                                        try
                                        {
                                            EMClient.getInstance().callManager().endCall();
                                            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
                                        }
                                        catch (EMNoActiveCallException e)
                                        {
                                            e.printStackTrace();
                                            LogUtils.e(logEnabled, localClassName, e.getMessage() + ":" + errorCode);
                                        }
                                        finish();
                                    }
                                })
                                .setNegativeListener(new AlertDialog.OnButtonClickListener()
                                {
                                    @Override
                                    public void onClick(Dialog dialog)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            ExceptionLogger.log(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() is never called, so back only opens this confirm dialog and does
        // nothing while the activity is not resumed. The txt_exit button routes here too.
        if (isResumed)
        {
            AlertDialog exitDialog = new AlertDialog(this, -1)
                    .setMessage(getString(R.string.activity_video_chat_end_calling))
                    .setPositiveListener(new AlertDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onClick(Dialog dialog)
                        {
                            dialog.dismiss();
                            try
                            {
                                // These are the same end-and-finish steps as in showEndCallDialog,
                                // with -6 as the log code.
                                EMClient.getInstance().callManager().endCall();
                                EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
                            }
                            catch (EMNoActiveCallException e)
                            {
                                e.printStackTrace();
                                LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-6");
                            }
                            finish();
                        }
                    })
                    .setNegativeListener(new AlertDialog.OnButtonClickListener()
                    {
                        @Override
                        public void onClick(Dialog dialog)
                        {
                            dialog.dismiss();
                        }
                    });
            exitDialog.show();
        }
    }

    /**
     * Receives each call-state change from the call manager; UI work in each case is posted with
     * runOnUiThread. States that end the call open showEndCallDialog: NETWORK_DISCONNECTED with
     * -11, DISCONNECTED with -0, and any state not listed with -1.
     */
    private EMCallStateChangeListener callStateListener = new EMCallStateChangeListener()
    {

        @Override
        public void onCallStateChanged(CallState callState, CallError error)
        {
            switch (callState)
            {
                case CONNECTING: // 正在连接对方
                    LogUtils.e(logEnabled, localClassName, "CONNECTING");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("Connecting...");
                        }
                    });
                    break;
                case CONNECTED: // 双方已经建立连接
                    LogUtils.e(logEnabled, localClassName, "CONNECTED");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("Connected...");
                            // This is the only place the listener changes progress_bar.
                            // onSaveInstanceState stores the result so a recreated screen does not
                            // show the spinner again.
                            findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
                        }
                    });
                    break;
                case ACCEPTED: // 电话接通成功，可以开始说话了
                    LogUtils.e(logEnabled, localClassName, "ACCEPTED");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // The surfaces are bound once the call is accepted; a recreated
                            // instance binds them itself in onCreate's restore block.
                            EMLocalSurfaceView localSurface = (EMLocalSurfaceView) findViewById(R.id.surface_mine);
                            EMOppositeSurfaceView oppositeSurface = (EMOppositeSurfaceView) findViewById(R.id.surface_robot);
                            EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
                            FuncUtils.showToast("Ok...");
                        }
                    });
                    break;
                case NETWORK_UNSTABLE: // 网络不稳
                    LogUtils.e(logEnabled, localClassName, "NETWORK_UNSTABLE");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FuncUtils.showToast(getString(R.string.activity_video_chat_net_busy));
                        }
                    });
                    break;
                case NETWORK_NORMAL: // 网络恢复正常
                    LogUtils.e(logEnabled, localClassName, "NETWORK_NORMAL");
                    break;
                case NETWORK_DISCONNECTED:
                    LogUtils.e(logEnabled, localClassName, "NETWORK_DISCONNECTED");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FuncUtils.showToast(getString(R.string.activity_video_chat_net_busy));
                        }
                    });
                    // A dropped network shows both a toast and the end-call dialog.
                    showNetworkError("-11");
                    break;
                case VOICE_PAUSE: // 语音暂停
                    LogUtils.e(logEnabled, localClassName, "VOICE_PAUSE");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("VOICE_PAUSE...");
                        }
                    });
                    break;
                case VOICE_RESUME: // 语音恢复
                    LogUtils.e(logEnabled, localClassName, "VOICE_RESUME");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("VOICE_RESUME...");
                        }
                    });
                    break;
                case VIDEO_PAUSE: // 视频暂停
                    LogUtils.e(logEnabled, localClassName, "VIDEO_PAUSE");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("VIDEO_PAUSE...");
                        }
                    });
                    break;
                case VIDEO_RESUME: // 视频恢复
                    LogUtils.e(logEnabled, localClassName, "VIDEO_RESUME");
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("VIDEO_RESUME...");
                        }
                    });
                    break;
                case DISCONNECTED: // 电话断了
                    // showEndCallDialog posts itself to the UI thread, so it needs no
                    // runOnUiThread wrapper here.
                    showEndCallDialog(getString(R.string.call_is_end_by_other), "-0");
                    break;
                case ANSWERING:
                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("Answering...");
                        }
                    });
                    LogUtils.e(logEnabled, localClassName, "ANSWERING");
                    break;
                case IDLE: // 电话没有连接
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("Idle...");
                        }
                    });
                    LogUtils.e(logEnabled, localClassName, "Idle");
                    break;
                case RINGING: // 电话振铃
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            FuncUtils.showToast("Ringing...");
                        }
                    });
                    LogUtils.e(logEnabled, localClassName, "Ringing");
                    break;
                default:
                    LogUtils.e(logEnabled, localClassName, "default");
                    showNetworkError("-1");
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // super.onCreate still runs first; finishing here skips all window, audio and call setup,
        // and onDestroy checks the same flag to skip undoing it.
        if (AppState.needsEntryScreen)
        {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_chat);
        findViewById(R.id.txt_exit).setOnClickListener(controlClickListener);
        findViewById(R.id.txt_voice).setOnClickListener(controlClickListener);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio switches to in-call mode with the speaker on; onDestroy puts back MODE_NORMAL and
        // speaker off.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);

        // Each instance listens to the call; the one it replaces removed its own listener on
        // destroy. isBusy is set at the end of onCreate and in onSaveInstanceState. A recreated
        // instance therefore skips dialling, and only restores state below.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
        if (!AppState.isBusy)
        {
            // startVideo is asked with the current user's uid, and the reply decides between
            // placing the call and showing a dialog. A null reply gives -4, an error -5, and a
            // refusal the refuse-call text.
            CcRequests.startVideo(AppState.currentUser.uid)
                    .compose(this.<Cc.PB_VideoRespone>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Cc.PB_VideoRespone>()
                    {
                        @Override
                        public void call(Cc.PB_VideoRespone callInfoResponse)
                        {
                            if (callInfoResponse != null)
                            {
                                if (callInfoResponse.getAccept())
                                {
                                    // When getIsVideoing is true, getPhoneUid is looked up in
                                    // AppState. If it is the current user, the call is still
                                    // placed. Otherwise only a notice is shown, with the title's
                                    // {0} replaced by "unknown" or by that user's nickName, and no
                                    // call is made.
                                    if (callInfoResponse.getIsVideoing())
                                    {
                                        UserBean userBean = AppState.getUserByUid(callInfoResponse.getPhoneUid());
                                        String title = getString(R.string.activity_video_chat_is_videoing);

                                        if (userBean == null)
                                        {
                                            if (isResumed)
                                            {
                                                new AlertDialog(VideoChatActivity.this, -1)
                                                        .setMessage(title.replace("{0}", "unknown") + ":-3")
                                                        .setPositiveListener(new AlertDialog.OnButtonClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(Dialog dialog)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                        else if (userBean.uid== AppState.currentUser.uid)
                                        {
                                            try
                                            {
                                                // makeVideoCall failures end in the network-error
                                                // dialog; -21 here and -2 in the other branch tell
                                                // the two call sites apart.
                                                EMClient.getInstance().callManager().makeVideoCall(AppState.currentRobot.easeAccount);
                                            }
                                            catch (HyphenateException e)
                                            {
                                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-21");
                                                LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-21");
                                                showNetworkError("-21");
                                            }
                                        }
                                        else
                                        {
                                            if (isResumed)
                                            {
                                                new AlertDialog(VideoChatActivity.this, -1)
                                                        .setMessage(title.replace("{0}", userBean.nickName) + ":-3")
                                                        .setPositiveListener(new AlertDialog.OnButtonClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(Dialog dialog)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                    }
                                    else
                                    {
                                        try
                                        {
                                            EMClient.getInstance().callManager().makeVideoCall(AppState.currentRobot.easeAccount);
                                        }
                                        catch (HyphenateException e)
                                        {
                                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                                            LogUtils.e(logEnabled, localClassName, e.getMessage() + ":-2");
                                            showNetworkError("-2");
                                        }

                                    }
                                }
                                else
                                {
                                    showEndCallDialog(getString(R.string.activity_video_chat_refuse_call), "");
                                }
                            }
                            else
                            {
                                showNetworkError("-4");
                            }
                        }
                    }, new Action1<Throwable>()
                    {
                        @Override
                        public void call(Throwable throwable)
                        {
                            showNetworkError("-5");
                        }
                    });

            // The IN report is sent only by an instance that dials, while onDestroy sends OUT for
            // each instance that got past the needsEntryScreen check.
            AccountManager.reportApkBehavior(VideoChatActivity.this, "VIDEO_CHAT", "IN");
        }

        instanceStateSaved = false;
        if (savedInstanceState != null)
        {
            // Restoring mute turns the speaker off again, undoing the speaker-on set above, and
            // marks txt_voice selected as controlClickListener does.
            muted = savedInstanceState.getBoolean(muteStateKey, false);
            if (muted)
            {
                audioManager.setSpeakerphoneOn(false);
                findViewById(R.id.txt_voice).setSelected(true);
            }
            EMLocalSurfaceView localSurface = (EMLocalSurfaceView) findViewById(R.id.surface_mine);
            EMOppositeSurfaceView oppositeSurface = (EMOppositeSurfaceView) findViewById(R.id.surface_robot);
            EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);

            // -111 means no saved value. Any other value is the progress_bar visibility saved in
            // onSaveInstanceState.
            int visibility = savedInstanceState.getInt(loadingStateKey, -111);
            if (visibility != -111)
            {
                findViewById(R.id.progress_bar).setVisibility(visibility);
            }
        }

        // onError() and onDisconnected() bracket the screenshot call, which runs on the UI thread
        // within the click.
        findViewById(R.id.img_get_screen).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onError();
                EaseHelper.getInstance().takeScreenshot(VideoChatActivity.this);
                onDisconnected();
            }
        });

        // This is set whether or not this instance dialled and before the startVideo reply
        // arrives.
        AppState.isBusy = true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // When needsEntryScreen is set, onCreate finished early and never registered anything, so
        // there is nothing to undo.
        if (!AppState.needsEntryScreen)
        {
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
            AccountManager.reportApkBehavior(this, "VIDEO_CHAT", "OUT");

            // The device's audio goes back from the call mode that onCreate set.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            // isBusy is cleared only on a real exit, also one after a state save. After a state
            // save for recreation, the next instance relies on it staying true.
            if (!instanceStateSaved || isFinishing())
            {
                AppState.isBusy = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(muteStateKey, muted);
        // The spinner's current visibility, e.g. INVISIBLE after CONNECTED, is saved as an int for
        // onCreate to restore. isBusy is forced true so the next instance does not dial again.
        outState.putInt(loadingStateKey, findViewById(R.id.progress_bar).getVisibility());
        AppState.isBusy = true;
        instanceStateSaved = true;
    }

    private View.OnClickListener controlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.txt_exit:
                    onBackPressed();
                    break;
                case R.id.txt_voice:
                    // Each tap flips the speakerphone and the view's selected state together, so
                    // selected stays equal to muted. E.g. first tap: muted is false, so the
                    // speaker goes off, the view becomes selected and muted becomes true.
                    if (muted)
                    {
                        view.setSelected(false);
                        audioManager.setSpeakerphoneOn(true);
                    }
                    else
                    {
                        audioManager.setSpeakerphoneOn(false);
                        view.setSelected(true);
                    }
                    muted = !muted;
                    break;
            }
        }
    };
}
