/*
 * A background Android service that owns the socket link to the server and the login session.
 * onCreate sets up shared singletons, watches socket state and incoming bytes, and starts a
 * three-minute heartbeat and a screen-on check that report to an OfflineHandler; it also checks
 * for an app update. The static send methods write a packet, add a SocketRequestBean to
 * pendingRequests whose callback completes the returned Observable, and remove the request from
 * requestTracker on timeout. Logout, session-expiry and reconnect paths notify one listener, or
 * set pending flags that setListener replays. The static members depend on onCreate having run.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import CC_Proto.Cc;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import com.raldalix.common.animation.SocketClient;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.ScreenUtils;
import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AppUpdateBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.SocketRequestBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.SocketRspBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.sound.SoundPlayer;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BgService extends Service {
    private static boolean isDebug = true;
    private static String TAG = "BgService";
    /**
     * Set in onCreate and not cleared in onDestroy. stopBgService and autoLogin's retries
     * dereference it, so they need a created service.
     */
    public static BgService instance = null;
    /**
     * Set to null in onDestroy and made again when a service is created again. The static send
     * methods and pendingRequestCount must not run in between.
     */
    public static ArrayList<SocketRequestBean> pendingRequests = new ArrayList<>();
    /**
     * Every incoming packet is passed to dispatchMsg, and timed-out requests are removed from it.
     * It is nulled in onDestroy together with pendingRequests.
     */
    public static MsgDispatcher requestTracker = new MsgDispatcher();
    /**
     * Static, yet assigned only in onCreate; onDestroy dereferences it, so onDestroy relies on
     * onCreate having run.
     */
    private static Subscription heartbeatSubscription = null;
    /**
     * Groups the connection-state and incoming-data subscriptions so that onDestroy cancels both
     * with one call.
     */
    private final CompositeSubscription socketSubscriptions = new CompositeSubscription();
    /**
     * A BehaviorSubject, so a subscriber that arrives after checkAppUpdate finishes still gets the
     * latest update bean. It is created in the constructor, so it exists before onCreate.
     */
    public BehaviorSubject<AppUpdateBean> updateSubject = null;
    public Handler mainHandler;
    /**
     * Receives heartbeat failures, socket disconnects and screen-on checks.
     */
    private OfflineHandler offlineHandler;
    /**
     * Holds one listener at a time; setListener replaces it.
     */
    public static BgServiceListener listener;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public BgService() {
        updateSubject = BehaviorSubject.create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // pendingRequests is null only after an earlier onDestroy, so both are rebuilt together.
        if (pendingRequests == null) {
            pendingRequests = new ArrayList<>();
            requestTracker = new MsgDispatcher();
        }
        // Used by autoLogin to post its retries on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        offlineHandler = new OfflineHandler();
        MusicResManager.getInstance().init(this);
        EaseHelper.getInstance().init(this);
        SoundPlayer.getInstance().init(this);
        observeConnectionState();
        observeIncomingData();
        // 3 * 60 * 1000 = 180000 ms, three minutes. Before login no ping is made and
        // false is used, which counts as a failed heartbeat.
        heartbeatSubscription = Observable.interval(3 * 60 * 1000,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Boolean>>() {
                    // Runs once per tick. Whatever it emits reaches the subscriber below as the
                    // heartbeat result.
                    @Override
                    public Observable<Boolean> call(Long aLong) {
                        // A ping that fails counts as a failed heartbeat; the interval goes on.
                        return (AppState.isLoggedIn ? AccountManager.ping() : Observable.just(false))
                                .onErrorResumeNext((Throwable error) -> {
                                    LogUtils.e(isDebug, TAG,"_3_HeartBeat:" + (error.getMessage() == null ? "null" : error.getMessage()),true);
                                    return Observable.just(false);
                                });
                    }
                })
                .subscribe((ok) -> {
                            LogUtils.i(isDebug,TAG,"_3_HeartBeat:"+String.valueOf(ok));
                            // A null and a false are handled alike. While isLoggedIn is false,
                            // every tick therefore reaches offlineByHeartbeat.
                            if (ok == null || !ok){
                                offlineHandler.offlineByHeartbeat();
                            }
                        },
                        error -> LogUtils.i(isDebug,TAG,"_3_HeartBeat:"+ (error.getMessage() == null ? "null" : error.getMessage())));
        ScreenUtils.registerScreenListener(this, new ScreenUtils.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtils.i(isDebug,TAG,"onScreenOn");
                // Screen-on is the only screen event that acts; the other callbacks only log.
                offlineHandler.checkOffline();
            }
            @Override
            public void onScreenOff() {
                LogUtils.i(isDebug,TAG,"onScreenOff");
            }
            @Override
            public void onUserPresent() {
                LogUtils.i(isDebug,TAG,"onUserUnlockThePhone");
            }
            @Override
            public void onHomeKey() {
                LogUtils.i(isDebug,TAG,"onHomeKeyShortPress");
            }
            @Override
            public void onRecentApps() {
                LogUtils.i(isDebug,TAG,"onHomeKeyLongPress");
            }
        });

        checkAppUpdate();
    }

    /**
     * Runs once from onCreate and may be called again. A null bean is skipped, so updateSubject
     * only carries real results; errors are only logged.
     */
    public void checkAppUpdate() {
        WebApi.checkApkUpdate(this).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(bean -> {
                    if (bean != null) {
                        this.updateSubject.onNext(bean);
                    }
                }, (Throwable error) -> {
                    LogUtils.e(isDebug, TAG, "checkUpdate:" + error.getMessage());
                });
    }

    @Override
    public void onDestroy() {
        ScreenUtils.unregisterScreenListener(this);
        // The list is cleared before it is nulled, because clearPendingRequests dereferences it.
        clearPendingRequests();
        pendingRequests = null;
        requestTracker = null;
        socketSubscriptions.unsubscribe();
        // The result of the disconnect is only logged.
        SocketClient.getInstance().disconnect()
                .subscribe(ok -> LogUtils.e(isDebug, TAG, "logOut:" + ok),
                        error -> LogUtils.e(isDebug, TAG, "logOut-error:" + error.getMessage()),
                        () -> {
                        });
        if (!heartbeatSubscription.isUnsubscribed()) {
            heartbeatSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Emits one SocketRspBean. If a response callback fires within 5000 ms of subscription, it has
     * isSuccess true and the data, which may be null. On timeout it has isSuccess false, and the
     * tracker entry is removed. A failed write instead ends the stream with an error, skipping the
     * timeout path, so callers must handle both outcomes.
     */
    public static Observable<SocketRspBean> sendRequest(ByteBuffer packet, int requestCode, int responseCode) {
        LogUtils.i(isDebug, TAG, "requestSize:(start)" + pendingRequestCount());
        return SocketClient.getInstance().send(packet)
                .flatMap(new Func1<Boolean, Observable<SocketRspBean>>() {
                    @Override
                    public Observable<SocketRspBean> call(Boolean ok) {
                        return Observable.create((Observable.OnSubscribe<SocketRspBean>) emitter -> {
                            if (!ok) {
                                LogUtils.i(isDebug, TAG, "requestSize:(onReceive:false)" + pendingRequestCount());
                                emitter.onError(new Throwable("send:error!"));
                                emitter.onCompleted();
                            } else {
                                // The request is registered only after a successful write. It uses
                                // the fixed cmd 201, the transparent flag true, and the caller's
                                // request and response codes. The callback completes the stream,
                                // so each request yields at most one response.
                                pendingRequests.add(new SocketRequestBean(
                                        (byte[] data) -> {
                                            LogUtils.i(isDebug, TAG, "requestSize:(onReceive:true)" + pendingRequestCount());
                                            if (data == null) {
                                                LogUtils.i(isDebug, TAG, "data==null");
                                                emitter.onNext(new SocketRspBean(true, null));
                                            } else {
                                                LogUtils.i(isDebug, TAG, "get-data");
                                                emitter.onNext(new SocketRspBean(true, data));
                                            }
                                            emitter.onCompleted();
                                        }, packet, 201, true,requestCode,responseCode));
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .timeout(5000L,TimeUnit.MILLISECONDS, Observable.just(new SocketRspBean(false,null)))
                .map(rsp -> {
                    if(!rsp.isSuccess){
                        LogUtils.i(isDebug, TAG, "requestSize:(overTime)" + pendingRequestCount());
                        // Keyed by both requestCode and responseCode, so other outstanding requests
                        // with the same requestCode are left alone.
                        requestTracker.removeTransRequest(requestCode,responseCode);
                    }
                    return rsp;
                });
    }

    /**
     * Same flow as sendRequest without a response code. Cleanup is keyed by cmd alone, so two
     * requests with the same cmd cannot be told apart.
     */
    public static Observable<SocketRspBean> sendRequestWithFlag(ByteBuffer packet, int cmd, boolean isTransparent) {
        LogUtils.i(isDebug, TAG, "requestSize:(start)" + pendingRequestCount());
        return SocketClient.getInstance().send(packet)
                .flatMap(new Func1<Boolean, Observable<SocketRspBean>>() {
                    @Override
                    public Observable<SocketRspBean> call(Boolean ok) {
                        return Observable.create((Observable.OnSubscribe<SocketRspBean>) emitter -> {
                            if (!ok) {
                                LogUtils.i(isDebug, TAG, "requestSize:(onReceive:false)" + pendingRequestCount());
                                emitter.onError(new Throwable("send:error!"));
                                emitter.onCompleted();
                            } else {
                                // Unlike sendRequest, the caller's cmd and isTransparent are
                                // passed, and no request or response code is given.
                                pendingRequests.add(new SocketRequestBean(
                                        (byte[] data) -> {
                                            LogUtils.i(isDebug, TAG, "requestSize:(onReceive:true)" + pendingRequestCount());
                                            if (data == null) {
                                                LogUtils.i(isDebug, TAG, "data==null");
                                                emitter.onNext(new SocketRspBean(true, null));
                                            } else {
                                                LogUtils.i(isDebug, TAG, "get-data");
                                                emitter.onNext(new SocketRspBean(true, data));
                                            }
                                            emitter.onCompleted();
                                        }, packet, cmd,isTransparent));
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .timeout(5000L,TimeUnit.MILLISECONDS, Observable.just(new SocketRspBean(false,null)))
                .map(rsp -> {
                    if(!rsp.isSuccess){
                        LogUtils.i(isDebug, TAG, "requestSize:(overTime)" + pendingRequestCount());
                        requestTracker.removeRequestByCmd(cmd);
                    }
                    return rsp;
                });
    }

    /**
     * Emits true once the packet is written and registered with a null callback, or false when the
     * write fails or 5000 ms pass. No response is awaited.
     */
    public static Observable<Boolean> sendRequestNoCallback(ByteBuffer packet, int cmd,boolean isTransparent) {
        return SocketClient.getInstance().send(packet)
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean ok) {
                        return Observable.create((Observable.OnSubscribe<Boolean>) emitter -> {
                            if (!ok) {
                                emitter.onNext(false);
                                emitter.onCompleted();
                            }else{
                                pendingRequests.add(new SocketRequestBean(null, packet, cmd,isTransparent));
                                emitter.onNext(true);
                                emitter.onCompleted();
                            }
                            // Runs after both branches, so removeRequestByCmd is called for cmd
                            // right after a successful registration as well.
                            requestTracker.removeRequestByCmd(cmd);
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .timeout(5000L,TimeUnit.MILLISECONDS, Observable.just(false))
                .map((Boolean ok) -> {
                    // Only the timeout fallback or a failed write reaches this with false.
                    if(!ok){
                        requestTracker.removeRequestByCmd(cmd);
                    }
                    return ok;
                });
    }

    /**
     * Within this class it only feeds the log lines of the send methods.
     */
    public static int pendingRequestCount() {
        return pendingRequests.size();
    }

    public static void clearPendingRequests() {
        pendingRequests.clear();
    }

    /**
     * Only DIS_CONNECT leads to action; every other state is only logged.
     */
    private void observeConnectionState() {
        socketSubscriptions.add(SocketClient.getInstance().connectionStateChanges()
            .subscribeOn(Schedulers.io())
            .subscribe((Action1<SocketClient.ConnectionState>) state -> {
                LogUtils.i(isDebug, TAG, state.name());
                switch (state) {
                    case DIS_CONNECT:
                        offlineHandler.offlineBySocket();
                        break;
                    default:
                        break;
                }
            }));
    }

    private void observeIncomingData() {
        socketSubscriptions.add(SocketClient.getInstance().incomingData()
                .subscribeOn(Schedulers.io())
                .map((byte[] data) -> {
                    // Dispatch happens inside map, so it runs for each packet before the empty
                    // subscriber. The empty error handler means an error ends this subscription
                    // silently.
                    requestTracker.dispatchMsg(data);
                    return data;
                }).subscribe((byte[] data) -> {
        }, (Throwable error) -> {
        }, () -> {
        }));
    }

    public static Observable<Boolean> connectToServer() {
        // Emits the connect result, subscribed on the io scheduler.
        return SocketClient.getInstance().connect("socket-host.example", 5000)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Forces a fresh connection by tearing down the current socket first.
     */
    public static Observable<Boolean> connectIfOnline() {
        return SocketClient.getInstance().disconnect()
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean disconnected) {
                        // A connect is only attempted when disconnect reports true. Otherwise
                        // false is emitted without trying.
                        return disconnected
                                ? connectToServer()
                                : Observable.just(false);
                    }
                });
    }

    public static Observable<Boolean> disconnect() {
        return SocketClient.getInstance().disconnect();
    }

    public static void stopBgService() {
        // stopSelf leads to onDestroy, which clears the shared request state.
        instance.stopSelf();
    }

    /**
     * A null notice, or one that arrives with no listener, is dropped and not queued, unlike
     * logout, session expiry and reconnect. Exceptions from the listener are printed and
     * swallowed.
     */
    public static void dispatchNotice(Cc.PB_Notice notice) {
        if(notice != null){
            if(listener != null){
                try {
                    listener.onNotice(notice);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public interface BgServiceListener {
        void onLogout();
        void onNotice(Cc.PB_Notice notice);
        void onSessionExpired();
        void onReconnect();
        void onConnected();
        void onDisconnected();
        void onError();
        // OfflineHandler brackets a reconnect with these, as screens bracket a request with onError/onDisconnected.
        default void onReconnectStart() { onError(); }
        default void onReconnectFinish() { onDisconnected(); }
    }

    /**
     * Each pending flag records an event raised while no listener was set, so that setListener can
     * deliver it later.
     */
    private static boolean pendingOnLogout = false;

    private static boolean pendingOnSessionExpired = false;

    private static boolean pendingOnReconnect = false;

    /**
     * Never set in this class. setListener replays it but, unlike the other three, does not clear
     * it, so every new listener gets onConnected while it stays true.
     */
    public static boolean pendingOnConnected = false;

    /**
     * Replays in this order: logout, session expired, reconnect, connected. For example, logOut
     * with no listener leaves pendingOnLogout true, and the next setListener(screen) calls
     * onLogout and then clears it. Passing null still clears the first three flags, so those
     * events are lost.
     */
    public static void setListener(BgServiceListener listener) {
        BgService.listener = listener;
        if(pendingOnLogout && listener != null){
            listener.onLogout();
        }
        if(pendingOnSessionExpired && listener != null){
            listener.onSessionExpired();
        }
        if(pendingOnReconnect && listener != null){
            listener.onReconnect();
        }
        if(pendingOnConnected && listener != null){
            listener.onConnected();
        }
        pendingOnLogout = false;
        pendingOnSessionExpired = false;
        pendingOnReconnect = false;
    }

    /**
     * Resets app state, stops offline handling, blanks the stored password and session, and signs
     * out of chat, ignoring that result. The flag is cleared before onLogout, so a listener that
     * throws does not get a replay.
     */
    public static void logOut() {
        AppState.reset();
        OfflineHandler.enabled = false;
        SpUtils.getInstance().putString("SP_PSW", "");
        SpUtils.getInstance().putString("SP_SESSION", "");
        EaseHelper.getInstance().logout().subscribe(ok -> {
        }, error -> {
        });
        pendingOnLogout = true;
        if(listener != null){
            try{
                pendingOnLogout = false;
                listener.onLogout();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as logOut, except that the stored password and session are kept, and the listener gets
     * onSessionExpired.
     */
    public static void softLogOut() {
        AppState.reset();
        OfflineHandler.enabled = false;
        EaseHelper.getInstance().logout().subscribe(ok -> {
        }, error -> {
        });
        pendingOnSessionExpired = true;
        if(listener != null){
            try{
                pendingOnSessionExpired = false;
                listener.onSessionExpired();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the two logouts, this leaves OfflineHandler enabled and clears all chat data. It
     * notifies onReconnect before autoLogin starts the new login.
     */
    public static void restartSession() {
        AppState.reset();
        EaseHelper.getInstance().clearAllData();
        pendingOnReconnect = true;
        if(listener != null){
            try{
                pendingOnReconnect = false;
                listener.onReconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        autoLogin();
    }

    /**
     * Retries every 5000 ms on null, false or error, with no limit. On success isLoggedIn is
     * set, which is what lets the heartbeat ping.
     */
    public static void autoLogin() {
        // A null result counts as a failure. Both failure paths post the next try through
        // instance.mainHandler, so a created service is needed.
        AccountManager.retrySync()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean result) -> {
                    if (result != null && result) {
                        AppState.isLoggedIn = true;
                        AppState.logState();
                        AppState.loadVoiceOptions();
                        // The chat login result is ignored, so isLoggedIn stays true even if that
                        // login fails.
                        EaseHelper.getInstance()
                                .login(
                                        AppState.currentUser.easeAccount,
                                        AppState.currentUser.easePassword)
                                .subscribe(ok -> {
                                        },
                                        error -> {
                                        });
                        //拉取一次推送和录音组件配置信息
                        CcRequests.fetchPushStatus()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(data -> {
                                            if (data != null) {
                                                // A null push status leaves the robot status
                                                // unchanged, and errors are dropped.
                                                AppState.updateRobotStatus(data);
                                            }
                                        },
                                        error -> {
                                        });
                    } else {
                        instance.mainHandler.postDelayed(BgService::autoLogin, 5000);
                    }
                }, error -> {
                    instance.mainHandler.postDelayed(BgService::autoLogin, 5000);
                });
    }
}
