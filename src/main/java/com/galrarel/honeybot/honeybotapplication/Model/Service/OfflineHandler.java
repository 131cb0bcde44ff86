/*
 * Recovers the connection along three paths: after a failed heartbeat, after a socket drop, and as
 * a ping-first check. The static enabled switch and the per-instance processing flag guard each
 * path, so nothing runs until enabled is true, and a call is ignored while a recovery is running.
 * Each path tells BgService.listener when it starts and finishes. It chains RxJava steps of
 * disconnect, connect, ping and AccountManager.autoLogin, and treats a login code of 111 as
 * success. The result is handled on the main thread: processing is cleared, and an explicit false
 * calls BgService.softLogOut. An error only clears the flag and signals the finish.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Service;

import rx.Observable;

import rx.android.schedulers.AndroidSchedulers;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.util.concurrent.TimeUnit;

public class OfflineHandler {

    /**
     * Static, so one switch covers every instance; while false, every entry point returns at once.
     */
    public static boolean enabled = false;

    private static boolean logEnabled = true;

    private static String tag = "OfflineMng";

    /**
     * Set before a chain starts and cleared only in its subscriber's success or error callback; if
     * a chain never ends, later calls stay ignored.
     */
    private boolean processing = false;

    public void offlineByHeartbeat() {

        if (this.processing || !enabled) {
            return;
        }

        this.processing = true;

        // Login state is dropped before reconnecting; the socket path's later steps read this flag
        // to skip work once login succeeds.
        AppState.isLoggedIn = false;

        LogUtils.i(logEnabled, tag, "heartBeatOffline", true);

        if (BgService.listener != null) {
            BgService.listener.onReconnectStart();
        }

        // Heartbeat path: disconnect, then connect, then auto-login. A false at any step passes
        // false on to the subscriber and skips the rest.
        BgService.disconnect()
                .flatMap(aBoolean -> {
                    LogUtils.i(logEnabled, tag, "heartBeatOffline-先断开Socket:" + aBoolean, true);
                    if (aBoolean != null && aBoolean) {
                        return BgService.connectToServer();
                    } else {
                        return Observable.just(false);
                    }
                })
                .flatMap(aBoolean -> {
                    LogUtils.i(logEnabled, tag, "heartBeatOffline-连接Socket:" + aBoolean, true);
                    if (aBoolean != null && aBoolean) {
                        return AccountManager.autoLogin()
                                .map(integer -> integer == 111);
                    } else {
                        return Observable.just(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    this.processing = false;
                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }
                    LogUtils.i(logEnabled, tag, "heartBeatOffline-自动登录:" + aBoolean, true);
                    // Only an explicit false logs out; a null result just ends the recovery.
                    if (aBoolean != null && !aBoolean) {
                        BgService.softLogOut();
                    }
                }, throwable -> {
                    this.processing = false;
                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }
                });
    }

    public void offlineBySocket() {
        if (this.processing || !enabled) {
            return;
        }

        this.processing = true;

        AppState.isLoggedIn = false;

        LogUtils.i(logEnabled, tag, "socketOffline", true);

        if (BgService.listener != null) {
            BgService.listener.onReconnectStart();
        }

        // Socket path without a prior disconnect. Connecting is tried up to three times, 5 seconds
        // apart, before any login; for example a first connect fails, the retry after 5 seconds
        // succeeds, and step two then runs autoLogin.
        BgService.connectToServer()
                .flatMap(aBoolean -> {
                    LogUtils.i(logEnabled, tag, "socketOffline-连接Socket1:" + aBoolean, true);
                    if (aBoolean != null && aBoolean) {
                        return AccountManager.autoLogin()
                                .map(integer -> integer == 111);
                    } else {
                        // delay holds the retry for 5 seconds; Observable.just's value is
                        // discarded and the new connect result replaces it.
                        return Observable.just(false)
                                .delay(5, TimeUnit.SECONDS)
                                .flatMap(aBoolean1 -> {
                                    return BgService.connectToServer();
                                });
                    }
                })
                .flatMap(aBoolean -> {

                    Observable<Boolean> observable;

                    // The incoming value may be a login result or a retry-connect result, and
                    // either kind of false triggers another connect. Once logged in again,
                    // reconnecting and logging in are both skipped.
                    if (AppState.isLoggedIn) {
                        observable = Observable.just(true);
                    } else {

                        LogUtils.i(logEnabled, tag, "socketOffline-连接Socket2:" + aBoolean, true);

                        if (aBoolean != null && aBoolean) {

                            observable = AccountManager.autoLogin()
                                    .map(integer -> integer == 111);
                        } else {

                            observable = Observable.just(false)
                                    .delay(5, TimeUnit.SECONDS)
                                    .flatMap(aBoolean1 -> {
                                        return BgService.connectToServer();
                                    });
                        }
                    }

                    return observable;
                })
                .flatMap(aBoolean -> {

                    Observable<Boolean> observable;

                    // The last step: a false reaching it gives no further connect, and the chain
                    // ends with false, leading to a soft logout.
                    if (AppState.isLoggedIn) {
                        observable = Observable.just(true);
                    } else {

                        LogUtils.i(logEnabled, tag, "socketOffline-连接Socket3:" + aBoolean, true);

                        if (aBoolean != null && aBoolean) {

                            observable = AccountManager.autoLogin()
                                    .map(integer -> integer == 111);
                        } else {

                            // No more retries remain at this point.
                            observable = Observable.just(false);
                        }
                    }

                    return observable;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {

                    LogUtils.i(logEnabled, tag, "socketOffline-自动登录:" + aBoolean, true);

                    // The flag is cleared before the listener and any logout, so a new recovery
                    // can start after this point.
                    this.processing = false;

                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }

                    if (aBoolean != null && !aBoolean) {
                        BgService.softLogOut();
                    }
                }, throwable -> {

                    this.processing = false;

                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }
                });
    }

    /**
     * Check path: ping first, and reconnect and auto-login only when the ping fails. Unlike the
     * other two paths, it leaves isLoggedIn as it is.
     */
    public void checkOffline() {
        if (this.processing || !enabled) {
            return;
        }

        this.processing = true;

        if (BgService.listener != null) {
            BgService.listener.onReconnectStart();
        }

        // An empty or null phone number is only logged; the check still goes ahead.
        if (AppState.currentUser.phoneNum == null || AppState.currentUser.phoneNum.length() == 0) {
            LogUtils.i(logEnabled, tag, "checkOffline-phoneNum：null", true);
        }

        // A true ping ends the check as success with no reconnect; a false or null ping reconnects
        // and then logs in.
        AccountManager.ping()
                .flatMap(aBoolean -> {

                    Observable<Boolean> observable;

                    if (aBoolean != null && aBoolean) {
                        LogUtils.i(logEnabled, tag, "checkOffline-心跳：true", true);
                        observable = Observable.just(true);
                    } else {
                        LogUtils.i(logEnabled, tag, "checkOffline-心跳失败进行自动连接", true);
                        observable = BgService.connectToServer()
                                .flatMap(aBoolean1 -> {
                                    if (aBoolean1 != null && aBoolean1) {
                                        return AccountManager.autoLogin();
                                    } else {
                                        // A failed connect is given a code other than 111 so the
                                        // map below turns it into false and a soft logout.
                                        return Observable.just(-111);
                                    }
                                })
                                .map(integer -> integer == 111);
                    }

                    return observable;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    this.processing = false;
                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }
                    if (aBoolean != null && !aBoolean) {
                        BgService.softLogOut();
                        LogUtils.i(logEnabled, tag, "checkOffline-登陆失败", true);
                    }
                }, throwable -> {
                    this.processing = false;
                    if (BgService.listener != null) {
                        BgService.listener.onReconnectFinish();
                    }
                });
    }
}
