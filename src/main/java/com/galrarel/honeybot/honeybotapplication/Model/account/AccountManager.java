/*
 * Logs in and out against a socket-backed server, edits profile and notice settings, binds and
 * unbinds robots, reloads bound robot and user data, and stores popup ad rules. Each public method
 * builds a packet with RequestBuilder, sends it through BgService with a numeric flag, decodes the
 * reply with MessageParser and writes the outcome into AppState static fields or SpUtils
 * preferences. Calls chain as RxJava Observables, and failed steps are retried by fixed chains of
 * flatMap calls. The sync methods must run in order: each fetch checks the load flag set by the
 * one before it, so an interrupted sync resumes at the first step that has not completed.
 */
package com.galrarel.honeybot.honeybotapplication.Model.account;

import CS_Proto.Cs;

import android.content.Context;
import android.util.Log;

import rx.Observable;
import rx.observables.BlockingObservable;
import rx.schedulers.Schedulers;

import com.raldalix.common.animation.SocketClient;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.StringUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.ErrorBean.LoginException;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.RobotBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.Service.OfflineHandler;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.MessageParser;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.RequestBuilder;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * All members are static, so the shared state lives in AppState, SpUtils and OfflineHandler rather
 * than in instances.
 */
public class AccountManager {

    /**
     * Tag passed to LogUtils.i and also to the direct android.util.Log calls in the ad-rule
     * helpers.
     */
    private static String logTag = "CsUtils";
    /**
     * Gates only the LogUtils.i calls; the Log.i calls in parseAdRules and the clear helpers log
     * regardless of this flag.
     */
    private static boolean logEnabled = true;

    /* ---------------- Auth & Account ---------------- */

    public static Observable<Integer> autoLogin() {
        // Tries to resume the saved session first; a successful relink short-circuits to 111,
        // which the second stage passes straight through.
        return relink().flatMap(flag -> {
            if (flag) { OfflineHandler.enabled = true; return Observable.just(111); }
            // Falls back to the account and password saved by a previous successful loginRequest
            // or changePassword.
            String account = SpUtils.getInstance().getString("SP_ACCOUNT", "");
            String password = SpUtils.getInstance().getString("SP_PSW", "");
            // -111 marks "no stored credentials"; it is not 111, so the second stage re-reads the
            // preferences, finds them still empty and emits -111 again.
            if (account == null || account.length() == 0 || password == null || password.length() == 0) return Observable.just(-111);
            return loginRequest(account, password, Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw);
        }).flatMap(code -> {
            // Any non-111 code from the first login, for example -112 from a failed send, triggers
            // exactly one more login with the same stored credentials; whatever that attempt
            // returns is the final result.
            if (code == 111) return Observable.just(111);
            String account = SpUtils.getInstance().getString("SP_ACCOUNT", "");
            String password = SpUtils.getInstance().getString("SP_PSW", "");
            if (account == null || account.length() == 0 || password == null || password.length() == 0) return Observable.just(-111);
            return loginRequest(account, password, Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw);
        });
    }

    /**
     * Emits loginRequest's integer code: 111 on success, otherwise a failure code. One retry
     * follows any failure, and that retry always uses the mobile-password type, whatever loginType
     * the caller passed.
     */
    public static Observable<Integer> login(String account, String password, Cs.PB_MLoginReq.EAccountPswType loginType) {
        return loginRequest(account, password, loginType).flatMap(code -> {
            // A failed first attempt, for example error code 3, falls through to the retry below,
            // whose code then replaces it.
            if (code == 111) return Observable.just(111);
            return loginRequest(account, password, Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw);
        });
    }

    /**
     * Returns true at once when AppState says no one is logged in, without touching the connection
     * or stored data.
     */
    public static Observable<Boolean> logout() {
        // Offline handling is switched off before disconnecting, even if the disconnect later
        // reports false.
        if (!AppState.isLoggedIn) return Observable.just(true);
        OfflineHandler.enabled = false;
        // Stored credentials and the session are cleared only when BgService reports the
        // disconnect succeeded; on false the saved password and session stay, so autoLogin could
        // still use them.
        return BgService.disconnect().map(disconnected -> {
            if (disconnected) {
                SpUtils.getInstance().remove("SP_PSW");
                SpUtils.getInstance().remove("SP_SESSION");
                // The account name under SP_ACCOUNT is not removed, so a later login screen can
                // still read it.
                SpUtils.getInstance().remove("HoneyBot");
                AppState.reset();
            }
            return disconnected;
        });
    }

    /**
     * Sends a ping through the no-callback path; the Boolean comes from BgService and no reply
     * body is parsed here.
     */
    public static Observable<Boolean> ping() {
        return BgService.sendRequestNoCallback(RequestBuilder.pingPacket(), 3, false);
    }

    /* ---------------- Timestamp & Settings ---------------- */

    public static Observable<Boolean> syncTimestamp() { return fetchTimestamp(); }

    /**
     * Emits true only when the reply is successful and parses; the server time is then handed to
     * AppState.syncServerTime.
     */
    private static Observable<Boolean> fetchTimestamp() {
        return BgService.sendRequestWithFlag(RequestBuilder.timestampPacket(), 305, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_GetTimestampRsp rsp = MessageParser.parseGetTimestampRsp(bean.bytes);
            if (rsp != null) {
                AppState.syncServerTime(rsp.getTime());
                LogUtils.i(logEnabled, logTag, "getTimestampRsp:\n" + rsp.toString());
                return true;
            }
            return false;
        });
    }

    /**
     * Reads the two robot-side notice switches for the current robot in one request and copies
     * them into AppState.
     */
    public static Observable<Boolean> fetchNoticeSettings() {
        Cs.PB_GetUserKeyValueReq.PB_Access call = Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                .setIsRobot(true).setUid(AppState.currentRobot.uid).setKey("call-notice").build();
        Cs.PB_GetUserKeyValueReq.PB_Access watch = Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                .setIsRobot(true).setUid(AppState.currentRobot.uid).setKey("watch-notice").build();
        List<Cs.PB_GetUserKeyValueReq.PB_Access> list = new ArrayList<>();
        // Both keys go in one request, so a single reply can update both switches.
        list.add(call); list.add(watch);
        return BgService.sendRequestWithFlag(RequestBuilder.getUserKeyValuePacket(list), 303, false).map(bean -> {
            if (!bean.isSuccess) return false;
            // A successful reply with no body counts as success but leaves both AppState switches
            // unchanged.
            if (bean.bytes == null) return true;
            Cs.PB_GetUserKeyValueRsp rsp = MessageParser.parseGetUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                LogUtils.i(logEnabled, logTag, "keyValueRsp:\n" + rsp.toString());
                // Keys other than the two requested ones are ignored; a key missing from the reply
                // leaves its switch as it was.
                for (Cs.PB_GetUserKeyValueRsp.PB_Access access : rsp.getAccessesList()) {
                    if (access.getKey().equals("call-notice")) {
                        // Only the exact string "true" enables a switch; any other value, such as
                        // "1" or "TRUE", disables it.
                        AppState.callNoticeEnabled = access.getValue().equals("true");
                    } else if (access.getKey().equals("watch-notice")) {
                        AppState.watchNoticeEnabled = access.getValue().equals("true");
                    }
                }
                return true;
            }
            return false;
        });
    }

    /* ---------------- People & Roles ---------------- */

    public static Observable<Boolean> setRobotSex(int sex) {
        // Writes the robot's sex key; success means the reply echoes the key "sex" back in its key
        // list.
        return BgService.sendRequestWithFlag(RequestBuilder.mSetRUserKeyValuePacket("sex", String.valueOf(sex)), 306, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_MSetRUserKeyValueRsp rsp = MessageParser.parseMSetRUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                // Scans the returned keys; AppState is updated only when "sex" is found, so a
                // successful reply that omits the key yields false and leaves the cached sex
                // unchanged.
                for (int i = 0; i < rsp.getKeysCount(); i++) {
                    String key = rsp.getKeys(i);
                    if (key.equals("sex")) {
                        AppState.currentRobot.sex = sex;
                        return true;
                    }
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Sets the user's sex through the user-info request and emits the server's success flag.
     */
    public static Observable<Boolean> setUserSex(int sex) {
        return BgService.sendRequestWithFlag(RequestBuilder.setUserInfoPacket(String.valueOf(sex), Cs.EUserInfoType.E_INFO_Sex), 102, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_SetUserInfoRsp rsp = MessageParser.parseSetUserInfoRsp(bean.bytes);
            // The reply must name the same info type that was sent; a reply for a different type
            // yields false even if it says success.
            return (rsp != null && rsp.getInfoType() == Cs.EUserInfoType.E_INFO_Sex) ? rsp.getSuccess() : false;
        });
    }

    /**
     * Same user-info path as setUserSex, with the nickname type; note that AppState is not updated
     * here, so callers refresh the cached name themselves.
     */
    public static Observable<Boolean> setNickname(String newName) {
        return BgService.sendRequestWithFlag(RequestBuilder.setUserInfoPacket(newName, Cs.EUserInfoType.E_INFO_NickName), 102, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_SetUserInfoRsp rsp = MessageParser.parseSetUserInfoRsp(bean.bytes);
            return (rsp != null && rsp.getInfoType() == Cs.EUserInfoType.E_INFO_NickName) ? rsp.getSuccess() : false;
        });
    }

    /**
     * Mirrors setRobotSex for the "birthday" key; the cached birthday changes only when the reply
     * lists that key.
     */
    public static Observable<Boolean> setRobotBirthday(String birthday) {
        return BgService.sendRequestWithFlag(RequestBuilder.mSetRUserKeyValuePacket("birthday", birthday), 306, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_MSetRUserKeyValueRsp rsp = MessageParser.parseMSetRUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                for (int i = 0; i < rsp.getKeysCount(); i++) {
                    String key = rsp.getKeys(i);
                    if (key.equals("birthday")) {
                        AppState.currentRobot.birthday = birthday;
                        return true;
                    }
                }
                return false;
            }
            return false;
        });
    }

    /**
     * On success the new password replaces the stored one, so the next autoLogin uses it; on
     * failure the old stored password is kept.
     */
    public static Observable<Boolean> changePassword(String oldPwd, String newPwd) {
        return BgService.sendRequestWithFlag(RequestBuilder.setPswPacket(oldPwd, newPwd), 111, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_SetPswRsp rsp = MessageParser.parseSetPswRsp(bean.bytes);
            if (rsp != null) LogUtils.i(logEnabled, logTag, "_111_SetUserPsw:\n" + rsp.toString());
            if (rsp != null && rsp.getSuccess()) {
                // Persisting here matters because autoLogin reads SP_PSW; without it a restart
                // would try the old password.
                SpUtils.getInstance().putString("SP_PSW", newPwd);
                return rsp.getSuccess();
            }
            return false;
        });
    }

    /**
     * Stores the user's relation to the current robot under a key built from the robot uid, e.g.
     * uid 42 gives "relation-42".
     */
    public static Observable<Boolean> setRelation(String relation) {
        // AppState.currentRobot must be set before calling; its uid is read both to build the key
        // and again to match the reply.
        return BgService.sendRequestWithFlag(RequestBuilder.setUserKeyValuePacket("relation-" + AppState.currentRobot.uid, relation), 302, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_SetUserKeyValueRsp rsp = MessageParser.parseSetUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                for (int i = 0; i < rsp.getKeysCount(); i++) {
                    String key = rsp.getKeys(i);
                    // The cached relation changes only when the reply echoes the same composed
                    // key.
                    if (key.equals("relation-" + AppState.currentRobot.uid)) {
                        AppState.currentUser.relation = relation;
                        return true;
                    }
                }
                return false;
            }
            return false;
        });
    }

    /* ---------------- Notice settings ---------------- */

    public static Observable<Boolean> setCallNotice(boolean enabled) {
        // Writes "true" or "false" via String.valueOf, the same strings fetchNoticeSettings
        // compares against when reading back.
        return BgService.sendRequestWithFlag(RequestBuilder.mSetRUserKeyValuePacket("call-notice", String.valueOf(enabled)), 306, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_MSetRUserKeyValueRsp rsp = MessageParser.parseMSetRUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                for (int i = 0; i < rsp.getKeysCount(); i++) {
                    String key = rsp.getKeys(i);
                    if (key.equals("call-notice")) {
                        AppState.callNoticeEnabled = enabled;
                        return true;
                    }
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Same pattern as setCallNotice, for the watch switch.
     */
    public static Observable<Boolean> setWatchNotice(boolean enabled) {
        return BgService.sendRequestWithFlag(RequestBuilder.mSetRUserKeyValuePacket("watch-notice", String.valueOf(enabled)), 306, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_MSetRUserKeyValueRsp rsp = MessageParser.parseMSetRUserKeyValueRsp(bean.bytes);
            if (rsp != null) {
                for (int i = 0; i < rsp.getKeysCount(); i++) {
                    String key = rsp.getKeys(i);
                    if (key.equals("watch-notice")) {
                        AppState.watchNoticeEnabled = enabled;
                        return true;
                    }
                }
                return false;
            }
            return false;
        });
    }

    /* ---------------- Robots ---------------- */

    public static Observable<Boolean> changeDefaultRobot(int uid) {
        // Up to four setDefaultRobot attempts: each flatMap passes a true result through and
        // retries on false or null.
        return setDefaultRobot(uid)
                .flatMap(r -> r != null && r ? Observable.just(true) : setDefaultRobot(uid))
                .flatMap(r -> r != null && r ? Observable.just(true) : setDefaultRobot(uid))
                .flatMap(r -> r != null && r ? Observable.just(true) : setDefaultRobot(uid))
                .flatMap(r -> {
                    if (r != null && r) {
                        // On success the popup data is cleared and a new ad fetch starts in the
                        // background; fetchAd does not block this chain.
                        clearPopupData();
                        fetchAd();
                        AppState.reset();
                        // isLoggedIn is set back to true right after reset so the connection still
                        // counts as logged in while retrySync reloads data for the new default
                        // robot.
                        AppState.isLoggedIn = true;
                        return retrySync();
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Marks the given robot uid as the user's default via the user-info request; emits the
     * server's success flag, or false when the send or parse fails.
     */
    private static Observable<Boolean> setDefaultRobot(int uid) {
        return BgService.sendRequestWithFlag(RequestBuilder.setUserInfoPacket(String.valueOf(uid), Cs.EUserInfoType.E_INFO_DefaultRobot), 102, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_SetUserInfoRsp rsp = MessageParser.parseSetUserInfoRsp(bean.bytes);
            if (rsp != null) LogUtils.i(logEnabled, logTag, "pbSetUserInfoRsp:\n" + rsp.toString());
            return rsp != null && rsp.getSuccess();
        });
    }

    /**
     * Binds a robot with a verification code, retrying the bind up to three times, then makes it
     * the default with up to three setDefaultRobot calls, then resets state and resyncs.
     */
    public static Observable<Boolean> bindRobotAndSync(int uid, String vcode) {
        return bindRobot(uid, vcode)
                .flatMap(r -> r != null && r ? Observable.just(true) : bindRobot(uid, vcode))
                .flatMap(r -> r != null && r ? Observable.just(true) : bindRobot(uid, vcode))
                .flatMap(r -> r != null && r ? setDefaultRobot(uid) : Observable.just(false))
                .flatMap(r -> r != null && r ? Observable.just(true) : setDefaultRobot(uid))
                .flatMap(r -> r != null && r ? Observable.just(true) : setDefaultRobot(uid))
                .flatMap(r -> {
                    if (r != null && r) {
                        AppState.reset();
                        AppState.isLoggedIn = true;
                        return retrySync();
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Unbinds any robot by uid and removes just that robot from AppState, with no resync.
     */
    public static Observable<Boolean> unbindRobot(int uid) {
        return BgService.sendRequestWithFlag(RequestBuilder.unbindRobotPacket(uid), 113, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_UnbindRobotRsp rsp = MessageParser.parseUnbindRobotRsp(bean.bytes);
            if (rsp != null) LogUtils.i(logEnabled, logTag, "pbUnbindRobotRsp:\n" + rsp.toString());
            if (rsp != null && rsp.getSuccess()) {
                // Only the local robot list entry is dropped; other loaded data stays as it was.
                AppState.removeRobotByUid(uid);
                return true;
            }
            return false;
        });
    }

    public static Observable<Boolean> unbindCurrentRobot() {
        // Unlike unbindRobot, success here resets all AppState, keeps the logged-in flag and
        // chains retrySync, because the current robot itself is gone.
        return BgService.sendRequestWithFlag(RequestBuilder.unbindRobotPacket(AppState.currentRobot.uid), 113, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_UnbindRobotRsp rsp = MessageParser.parseUnbindRobotRsp(bean.bytes);
            if (rsp != null) LogUtils.i(logEnabled, logTag, "pbUnbindRobotRsp:\n" + rsp.toString());
            if (rsp != null && rsp.getSuccess()) {
                AppState.reset();
                AppState.isLoggedIn = true;
                return true;
            }
            return false;
        }).flatMap(ok -> ok != null && ok ? retrySync() : Observable.just(false));
    }

    /**
     * Emits the current robot's join code, or null when the send fails, the reply does not parse
     * or the server reports failure.
     */
    public static Observable<String> getJoinCode() {
        return BgService.sendRequestWithFlag(RequestBuilder.queryJoinCodePacket(AppState.currentRobot.uid), 117, false).map(bean -> {
            if (!bean.isSuccess) return null;
            Cs.PB_QueryJoinCodeRsp rsp = MessageParser.parseQueryJoinCodeRsp(bean.bytes);
            if (rsp != null) LogUtils.i(logEnabled, logTag, "pbQueryJoinCodeRsp:\n" + rsp.toString());
            return (rsp != null && rsp.getSuccess()) ? rsp.getJoinCode() : null;
        });
    }

    /**
     * Up to four fetchUserData attempts; each attempt restarts from its first request, so steps
     * that succeeded earlier are sent again.
     */
    public static Observable<Boolean> refreshUser(int targetUid) {
        return fetchUserData(targetUid)
                .flatMap(r -> r != null && r ? Observable.just(true) : fetchUserData(targetUid))
                .flatMap(r -> r != null && r ? Observable.just(true) : fetchUserData(targetUid))
                .flatMap(r -> r != null && r ? Observable.just(true) : fetchUserData(targetUid));
    }

    /* ---------------- Sync & Reports ---------------- */

    public static Observable<Boolean> syncKeyValues() {
        // Needs fetchEaseAccounts to have completed first; before that it emits false, which stops
        // syncAll's chain.
        if (!AppState.hasLoadedEaseAccounts) return Observable.just(false);
        // Once key values have loaded, later syncs skip the request entirely.
        if (AppState.hasLoadedKeyValues) return Observable.just(true);
        List<Cs.PB_GetUserKeyValueReq.PB_Access> entries = new ArrayList<>();
        // Robot basic
        if (AppState.currentRobot != null && AppState.currentRobot.uid != -1) {
            // The birthday and sex keys are read on the robot side for the current robot.
            Cs.PB_GetUserKeyValueReq.PB_Access birthday = Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                    .setIsRobot(true).setUid(AppState.currentRobot.uid).setKey("birthday").build();
            Cs.PB_GetUserKeyValueReq.PB_Access sex = Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                    .setIsRobot(true).setUid(AppState.currentRobot.uid).setKey("sex").build();
            entries.add(birthday); entries.add(sex);
            // Relations
            if (AppState.currentUser != null && AppState.currentUser.uid != -1) {
                // A robot-side "relation-" key with no uid suffix is requested alongside the
                // per-user keys below.
                entries.add(Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                        .setIsRobot(true).setUid(AppState.currentRobot.uid).setKey("relation-").build());
                // One user-side entry per known user, keyed by the current robot uid; e.g. three
                // users give 2 + 1 + 3 = 6 entries in total.
                for (UserBean u : AppState.userList) {
                    entries.add(Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder()
                            .setIsRobot(false).setUid(u.uid).setKey("relation-" + AppState.currentRobot.uid).build());
                }
            }
        }
        // With no current robot the list is empty and true is emitted without a request;
        // hasLoadedKeyValues stays false, so the next sync builds the list again.
        return entries.size() > 0
                ? BgService.sendRequestWithFlag(RequestBuilder.getUserKeyValuePacket(entries), 303, false).map(bean -> {
                    if (!bean.isSuccess) return false;
                    // A successful empty reply still marks key values loaded, so they are not
                    // requested again.
                    if (bean.bytes == null) {
                        AppState.hasLoadedKeyValues = true;
                        return true;
                    }
                    Cs.PB_GetUserKeyValueRsp rsp = MessageParser.parseGetUserKeyValueRsp(bean.bytes);
                    List<Cs.PB_GetUserKeyValueRsp.PB_Access> accessList = rsp.getAccessesList();
                    for (Cs.PB_GetUserKeyValueRsp.PB_Access access : accessList) {
                        AppState.updateUserKeyValue(access);
                    }
                    AppState.hasLoadedKeyValues = true;
                    return true;
                })
                : Observable.just(true);
    }

    /**
     * Fire-and-forget report: it subscribes itself on the io scheduler and only logs the result or
     * error, so callers get no feedback.
     */
    public static void reportApkBehavior(Context ctx, String function, String operation) {
        // The application context is used for the packet, so passing an Activity does not leave
        // that Activity held by the request.
        BgService.sendRequestWithFlag(RequestBuilder.reportOpPacket(ctx.getApplicationContext(), function, operation), 404, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_ReportOpV2Rsp rsp = MessageParser.parseReportOpV2Rsp(bean.bytes);
            if (rsp != null) {
                LogUtils.i(logEnabled, logTag, "updateApkBehavior-function:" + function + ",operation:" + operation + "\n" + rsp.toString());
                return rsp.getSuccess();
            }
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
                success -> LogUtils.i(logEnabled, logTag, "updateApkBehavior:" + String.valueOf(success)),
                err -> LogUtils.i(logEnabled, logTag, "updateApkBehavior:" + err.getMessage())
        );
    }

    /**
     * Same report as reportApkBehavior, but returned unsubscribed so the caller chooses threads
     * and sees the result; nothing is sent until subscription.
     */
    public static Observable<Boolean> reportApkBehaviorResult(Context ctx, String function, String operation) {
        return BgService.sendRequestWithFlag(RequestBuilder.reportOpPacket(ctx.getApplicationContext(), function, operation), 404, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_ReportOpV2Rsp rsp = MessageParser.parseReportOpV2Rsp(bean.bytes);
            if (rsp != null) {
                LogUtils.i(logEnabled, logTag, "updateApkBehavior-function:" + function + ",operation:" + operation + "\n" + rsp.toString());
                return rsp.getSuccess();
            }
            return false;
        });
    }

    /* ---------------- Ads ---------------- */

    public static void fetchAd() {
        // Requests ad data in the background; the emitted Boolean means "an ad rule was found and
        // parsed".
        BgService.sendRequestWithFlag(RequestBuilder.adPacket(), 508, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_GETADRsp rsp = MessageParser.parseGETADRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_GETADRsp.PB_ADData> list = rsp.getAdDataList();
                // An empty ad list counts as no ad, which makes the subscriber clear stored popup
                // data.
                if (list == null || list.size() == 0) return false;
                // Only the first ad entry is used; any further entries are ignored.
                Cs.PB_GETADRsp.PB_ADData data = list.get(0);
                LogUtils.i(logEnabled, logTag, "getAD1=" + data.getAdInfo());
                parseAdRules(data.getAdInfo());
                return true;
            }
            LogUtils.i(logEnabled, logTag, "getAD2");
            return false;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(
                hasAd -> {
                    LogUtils.i(logEnabled, logTag, "getAD3=" + String.valueOf(hasAd));
                    // Both "no ad" and a failed request wipe the popup settings, including the
                    // last-shown time.
                    if (!hasAd) clearPopupData();
                },
                error -> {
                    LogUtils.i(logEnabled, logTag, "getAD4=" + error.getMessage());
                    clearPopupData();
                }
        );
    }

    /**
     * Decides whether the popup may show again, with times stored as whole minutes since the Unix
     * epoch. Example: last 1000, interval 60, now 1060 gives 1000 + 60 <= 1060, so it returns
     * true; at minute 1059 it returns false.
     */
    public static boolean isPopupDue() {
        String last = SpUtils.getInstance().getString("SP_ATTR1_TIME_LAST", "");
        // The interval is removed while new ad rules are parsed on another thread.
        String interval = SpUtils.getInstance().getString("SP_ATTR1_TIME", "");
        if (!StringUtils.isEmpty(last) && !StringUtils.isEmpty(interval)) {
            LogUtils.i(logEnabled, logTag, "Integer.valueOf(oldTime)=" + Integer.valueOf(last) + ",System.currentTimeMillis() / 1000 / 60=" + (System.currentTimeMillis() / 1000 / 60));
            // Both stored values are decimal strings written by updatePopupTime and parseAdRules;
            // if either is missing the method returns false.
            if (Integer.valueOf(last) + Integer.valueOf(interval) <= System.currentTimeMillis() / 1000 / 60) {
                LogUtils.i(logEnabled, logTag, "isShowPopUp");
                return true;
            }
        }
        return false;
    }

    /**
     * Records the current minute count; parseAdRules also calls this to seed the timer when a rule
     * arrives and no time is stored.
     */
    public static void updatePopupTime() {
        SpUtils.getInstance().putString("SP_ATTR1_TIME_LAST", String.valueOf(System.currentTimeMillis() / 1000 / 60));
    }

    /* ---------------- Internal helpers ---------------- */

    private static boolean ensureConnected() {
        // When the socket is not in the CONNECTED state, blocks the calling thread until
        // connectIfOnline emits, and uses that first value as the answer.
        if (SocketClient.getInstance().getState() != SocketClient.ConnectionState.CONNECTED) {
            Observable<Boolean> retry = BgService.connectIfOnline();
            for (int i = 0; i < 1; i++) {
                // BlockingObservable.first waits for the first emission, so the thread that
                // subscribed to connectionReady stalls during the connect attempt.
                if (BlockingObservable.from(retry).first()) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Defers ensureConnected until subscription, so the connection check and any blocking connect
     * run on the subscriber's thread at subscribe time rather than when the chain is built.
     */
    private static Observable<Boolean> connectionReady() {
        return Observable.create(i -> i.onNext(ensureConnected()));
    }

    /**
     * Emits an integer code: 111 success, 404 no connection or an unexpected failure, -112 a
     * failed send or unreadable reply, -111 a non-login exception, and otherwise the server's
     * login error code.
     */
    private static Observable<Integer> loginRequest(String account, String password, Cs.PB_MLoginReq.EAccountPswType loginType) {
        return connectionReady().flatMap(ready -> {
            // A null or false readiness means no request is sent at all.
            if (ready == null || !ready) return Observable.just(404);
            return BgService.sendRequestWithFlag(RequestBuilder.loginPacket(account, password, loginType), 1, false)
                    .map(bean -> {
                        // A failed send is mapped to -112 rather than thrown, so it does not go
                        // through the error handler below.
                        if (!bean.isSuccess) {
                            LogUtils.i(logEnabled, logTag, "CS_Login_SocketRspBean_UnSuccess");
                            return -112;
                        }
                        Cs.PB_MLoginRsp rsp = MessageParser.parseMLoginRsp(bean.bytes);
                        if (rsp == null) { LogUtils.i(logEnabled, logTag, "CS_CC_SPLIT_ERROR"); return -112; }
                        if (!rsp.getSuccess()) {
                            // Error code 4 still carries a server time, which is applied before
                            // the failure is raised.
                            if (rsp.getErrorCode() == 4) AppState.syncServerTime(rsp.getTime());
                            throw new LoginException("_1_Login", rsp.getErrorCode(), rsp.getErrorDesc());
                        }
                        // Session, uid and the credentials are all persisted on success; relink
                        // and autoLogin depend on SP_SESSION, SP_UID, SP_ACCOUNT and SP_PSW being
                        // present.
                        AppState.isLoggedIn = true;
                        SpUtils.getInstance().putString("SP_SESSION", rsp.getSession());
                        SpUtils.getInstance().putInt("SP_UID", rsp.getUid());
                        SpUtils.getInstance().putString("SP_ACCOUNT", account);
                        SpUtils.getInstance().putString("SP_PSW", password);
                        AppState.sessionToken = rsp.getSession();
                        AppState.syncServerTime(rsp.getTime());
                        AppState.currentUser.uid = rsp.getUid();
                        LogUtils.i(logEnabled, logTag, "CS_Login_111_SUCCESS");
                        OfflineHandler.enabled = true;
                        return 111;
                    })
                    .onErrorResumeNext(err -> {
                        // The thrown LoginException ends up here and is turned back into a plain
                        // code, so subscribers see codes in onNext rather than errors.
                        try {
                            if (err != null) {
                                if (!(err instanceof LoginException)) {
                                    LogUtils.i(logEnabled, logTag, "CS_CC_UNKNOWN_ERROR:" + err.getMessage());
                                    return Observable.just(-111);
                                }
                                LoginException le = (LoginException) err;
                                LogUtils.i(logEnabled, logTag, "onErrorResumeNext:" + le.errorCode + "," + le.errorCode);
                                // Error code 107 triggers a reconnect attempt, and 107 is still
                                // emitted whatever the reconnect returns.
                                switch (le.errorCode) {
                                    case 107:
                                        return BgService.connectIfOnline().map(b -> 107);
                                    default:
                                        return Observable.just(le.errorCode);
                                }
                            }
                            // A null error yields 404, the same code as an unreachable server.
                            return Observable.just(404);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Observable.just(404);
                        }
                    });
        });
    }

    /**
     * Resumes the session saved by loginRequest using the stored uid and session token; emits
     * false when there is no connection, no stored uid (-1) or no token, and true when the server
     * accepts the session.
     */
    private static Observable<Boolean> relink() {
        return connectionReady().flatMap(ready -> {
            if (ready == null || !ready) return Observable.just(false);
            int uid = SpUtils.getInstance().getInt("SP_UID", -1);
            String session = SpUtils.getInstance().getString("SP_SESSION", "");
            // An empty SP_SESSION, for example right after logout removed it, skips the request
            // and falls back to password login in autoLogin.
            if (uid == -1 || session == null || session.length() == 0) return Observable.just(false);
            return BgService.sendRequestWithFlag(RequestBuilder.relinkPacket(uid, session), 4, false)
                    .flatMap(bean -> {
                        if (bean == null || !bean.isSuccess) return Observable.just(false);
                        Cs.PB_RelinkRsp rsp = MessageParser.parseRelinkRsp(bean.bytes);
                        if (rsp == null) return Observable.just(false);
                        LogUtils.i(logEnabled, logTag, "_4_Relink_Phone:" + rsp.toString());
                        if (rsp.getSuccess()) {
                            LogUtils.i(logEnabled, logTag, "phone:" + SpUtils.getInstance().getString("SP_ACCOUNT", ""));
                            AppState.isLoggedIn = true;
                            SpUtils.getInstance().putString("SP_SESSION", rsp.getSession());
                            AppState.sessionToken = rsp.getSession();
                            AppState.syncServerTime(rsp.getTime());
                            // The uid comes from preferences rather than the reply, unlike
                            // loginRequest, which takes it from the response.
                            AppState.currentUser.uid = uid;
                            return Observable.just(true);
                        }
                        return Observable.just(false);
                    });
        });
    }

    /* ---------------- Bindings ---------------- */

    private static Observable<Boolean> bindRobot(int uid, String verificationCode) {
        // One bind attempt; bindRobotAndSync chains the retries.
        return BgService.sendRequestWithFlag(RequestBuilder.bindRobotPacket(uid, verificationCode), 103, false).map(bean -> {
            if (!bean.isSuccess) return false;
            Cs.PB_BindRobotRsp rsp = MessageParser.parseBindRobotRsp(bean.bytes);
            if (rsp != null) {
                LogUtils.i(logEnabled, logTag, "pbBindRobotRsp:\n" + rsp.toString());
                // A server failure with an error description is shown as a toast, so each failed
                // retry can show its own message.
                if (!rsp.getSuccess() && rsp.getErrorDesc() != null) FuncUtils.showToast(rsp.getErrorDesc());
            }
            return rsp != null && rsp.getSuccess();
        });
    }

    /**
     * Refreshes a single user in three ordered requests: user info, then its ease account, then
     * its relation to the current robot. A false at any step skips the remaining steps, and a
     * successful reply with no body counts as success.
     */
    public static Observable<Boolean> fetchUserData(int targetUid) {
        Map<Integer, Boolean> targetMap = new HashMap<>();
        // The Boolean marks the uid as not a robot, matching the false used for users in
        // fetchRobotInfos and fetchEaseAccounts; the same map is reused for the second request.
        targetMap.put(targetUid, false);
        return BgService.sendRequestWithFlag(RequestBuilder.getUserInfoPacket(targetMap), 101, false).map(bean -> {
            if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "getOneUserData-101-socketRspBean-fail"); return false; }
            if (bean.bytes == null) { LogUtils.i(logEnabled, logTag, "getOneUserData-101-socketRspBean-bytes-null"); return true; }
            Cs.PB_GetUserInfoRsp rsp = MessageParser.parseGetUserInfoRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_GetUserInfoRsp.PB_UserInfo> infos = rsp.getUidInfosList();
                LogUtils.i(logEnabled, logTag, "getOneUserData-101-getUserInfoRsp-info:" + infos.toString());
                for (Cs.PB_GetUserInfoRsp.PB_UserInfo info : infos) AppState.updateUserInfo(info);
                // After merging the info, AppState switches to the user's default robot, which the
                // third step then reads through currentRobot.uid.
                AppState.switchToDefaultRobot();
                return true;
            }
            LogUtils.i(logEnabled, logTag, "getOneUserData-101-getUserInfoRsp-null");
            return false;
        })
        .flatMap(step -> {
            if (!step) return Observable.just(false);
            // Unlike fetchEaseAccounts, this step leaves hasLoadedEaseAccounts unchanged.
            return BgService.sendRequestWithFlag(RequestBuilder.easeAccountPacket(targetMap), 401, false).map(bean -> {
                if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "getOneUserData-401-socketRspBean-fail"); return false; }
                if (bean.bytes == null) { LogUtils.i(logEnabled, logTag, "getOneUserData-401-socketRspBean-bytes-null"); return true; }
                Cs.PB_EaseAccountRsp rsp = MessageParser.parseEaseAccountRsp(bean.bytes);
                if (rsp != null) {
                    List<Cs.PB_EaseAccountRsp.PB_EaseAccount> accounts = rsp.getEaseAccountsList();
                    LogUtils.i(logEnabled, logTag, "getOneUserData-401-pb_easeAccounts-info:" + accounts.toString());
                    for (Cs.PB_EaseAccountRsp.PB_EaseAccount acc : accounts) AppState.updateEaseAccount(acc);
                    return true;
                }
                LogUtils.i(logEnabled, logTag, "getOneUserData-401-pb_easeAccounts-null");
                return false;
            });
        })
        .flatMap(step -> {
            if (!step) return Observable.just(false);
            List<Cs.PB_GetUserKeyValueReq.PB_Access> entries = new ArrayList<>();
            // The relation key uses the current robot uid, e.g. robot 42 gives "relation-42" for
            // this user.
            entries.add(Cs.PB_GetUserKeyValueReq.PB_Access.newBuilder().setIsRobot(false).setUid(targetUid).setKey("relation-" + AppState.currentRobot.uid).build());
            return BgService.sendRequestWithFlag(RequestBuilder.getUserKeyValuePacket(entries), 303, false).map(bean -> {
                if (!bean.isSuccess) return false;
                if (bean.bytes == null) return true;
                Cs.PB_GetUserKeyValueRsp rsp = MessageParser.parseGetUserKeyValueRsp(bean.bytes);
                List<Cs.PB_GetUserKeyValueRsp.PB_Access> accessList = rsp.getAccessesList();
                for (Cs.PB_GetUserKeyValueRsp.PB_Access access : accessList) AppState.updateUserKeyValue(access);
                return true;
            });
        });
    }

    /* ---------------- Sync ---------------- */

    private static Observable<Boolean> fetchBoundRobots() {
        // First sync step: loads the bound robot list once; the flag makes later syncs return true
        // without a request.
        if (AppState.hasLoadedRobots) return Observable.just(true);
        return BgService.sendRequestWithFlag(RequestBuilder.bindRobotListPacket(), 105, false).map(bean -> {
            if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "socketRspBean-fail"); return false; }
            // A successful empty reply still marks the list loaded, so an account with no robots
            // moves on to the next step.
            if (bean.bytes == null) { AppState.hasLoadedRobots = true; LogUtils.i(logEnabled, logTag, "socketRspBean-bytes-null"); return true; }
            Cs.PB_GetBindRListRsp rsp = MessageParser.parseGetBindRListRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_GetBindRListRsp.RInfo> infos = rsp.getInfoListList();
                LogUtils.i(logEnabled, logTag, "getBindRListRsp-info:" + infos.toString());
                for (Cs.PB_GetBindRListRsp.RInfo info : infos) AppState.updateBindRobot(info);
                AppState.hasLoadedRobots = true;
                return true;
            }
            LogUtils.i(logEnabled, logTag, "getBindRListRsp-null");
            return false;
        });
    }

    private static Observable<Boolean> fetchRobotInfos() {
        // Requires fetchBoundRobots to have finished; otherwise emits false so syncAll stops.
        if (!AppState.hasLoadedRobots) return Observable.just(false);
        if (AppState.hasLoadedRobotInfos) return Observable.just(true);
        Map<Integer, Boolean> targetMap = new HashMap<>();
        // The map holds the user uid flagged false and each bound robot uid flagged true, so one
        // request fetches everyone's info.
        targetMap.put(AppState.currentUser.uid, false);
        // A robot uid equal to the user uid would overwrite the false entry, since map keys are
        // unique.
        for (RobotBean r : AppState.robotList) targetMap.put(r.uid, true);
        return BgService.sendRequestWithFlag(RequestBuilder.getUserInfoPacket(targetMap), 101, false).map(bean -> {
            if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "socketRspBean-fail"); return false; }
            if (bean.bytes == null) { LogUtils.i(logEnabled, logTag, "socketRspBean-bytes-null"); AppState.hasLoadedRobotInfos = true; return true; }
            Cs.PB_GetUserInfoRsp rsp = MessageParser.parseGetUserInfoRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_GetUserInfoRsp.PB_UserInfo> infos = rsp.getUidInfosList();
                LogUtils.i(logEnabled, logTag, "getUserInfoRsp-info:" + infos.toString());
                for (Cs.PB_GetUserInfoRsp.PB_UserInfo info : infos) AppState.updateUserInfo(info);
                AppState.switchToDefaultRobot();
                AppState.hasLoadedRobotInfos = true;
                return true;
            }
            LogUtils.i(logEnabled, logTag, "getUserInfoRsp-null");
            return false;
        });
    }

    private static Observable<Boolean> fetchBindMList() {
        if (!AppState.hasLoadedRobotInfos) return Observable.just(false);
        // With no default robot (-1) there is nothing to query, so the step is marked done and the
        // chain continues.
        if (AppState.hasLoadedBoundUsers || AppState.currentUser.defaultRobotuid == -1) { AppState.hasLoadedBoundUsers = true; return Observable.just(true); }
        return BgService.sendRequestWithFlag(RequestBuilder.bindMListPacket(AppState.currentUser.defaultRobotuid), 106, false).map(bean -> {
            if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "socketRspBean-fail"); return false; }
            if (bean.bytes == null) { AppState.hasLoadedBoundUsers = true; LogUtils.i(logEnabled, logTag, "socketRspBean-bytes-null"); return true; }
            Cs.PB_GetBindMListRsp rsp = MessageParser.parseGetBindMListRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_GetBindMListRsp.MInfo> infos = rsp.getInfoListList();
                LogUtils.i(logEnabled, logTag, "mInfoList-info:" + infos.toString());
                for (Cs.PB_GetBindMListRsp.MInfo info : infos) AppState.updateBindUser(info);
                AppState.hasLoadedBoundUsers = true;
                return true;
            }
            LogUtils.i(logEnabled, logTag, "mInfoList-null");
            return false;
        });
    }

    private static Observable<Boolean> fetchEaseAccounts() {
        // Requires the bound-user list; the request covers every known user and robot, so it must
        // come after both lists have been filled.
        if (!AppState.hasLoadedBoundUsers) return Observable.just(false);
        if (AppState.hasLoadedEaseAccounts) return Observable.just(true);
        Map<Integer, Boolean> targetMap = new HashMap<>();
        // Users are flagged false and robots true, the same convention used by fetchRobotInfos.
        for (UserBean u : AppState.userList) targetMap.put(u.uid, false);
        for (RobotBean r : AppState.robotList) targetMap.put(r.uid, true);
        return BgService.sendRequestWithFlag(RequestBuilder.easeAccountPacket(targetMap), 401, false).map(bean -> {
            if (!bean.isSuccess) { LogUtils.i(logEnabled, logTag, "socketRspBean-fail"); return false; }
            if (bean.bytes == null) { AppState.hasLoadedEaseAccounts = true; LogUtils.i(logEnabled, logTag, "socketRspBean-bytes-null"); return true; }
            Cs.PB_EaseAccountRsp rsp = MessageParser.parseEaseAccountRsp(bean.bytes);
            if (rsp != null) {
                List<Cs.PB_EaseAccountRsp.PB_EaseAccount> accounts = rsp.getEaseAccountsList();
                LogUtils.i(logEnabled, logTag, "pb_easeAccounts-info:" + accounts.toString());
                for (Cs.PB_EaseAccountRsp.PB_EaseAccount acc : accounts) AppState.updateEaseAccount(acc);
                AppState.hasLoadedEaseAccounts = true;
                return true;
            }
            LogUtils.i(logEnabled, logTag, "pb_easeAccounts-null");
            return false;
        });
    }

    /**
     * Returns true without requests only when all four load flags are set; hasLoadedKeyValues is
     * not part of this check.
     */
    private static Observable<Boolean> syncAll() {
        if (AppState.hasLoadedRobots && AppState.hasLoadedRobotInfos && AppState.hasLoadedBoundUsers && AppState.hasLoadedEaseAccounts) {
            return Observable.just(true);
        }
        // Each step runs only if the previous one emitted true; a false carries straight to the
        // end. The log labels match the flag numbers the steps send.
        return fetchBoundRobots()
                .flatMap(ok -> { LogUtils.i(logEnabled, logTag, "105:" + String.valueOf(ok)); return ok != null && ok ? fetchRobotInfos() : Observable.just(false); })
                .flatMap(ok -> { LogUtils.i(logEnabled, logTag, "101:" + String.valueOf(ok)); return ok != null && ok ? fetchBindMList() : Observable.just(false); })
                .flatMap(ok -> { LogUtils.i(logEnabled, logTag, "106:" + String.valueOf(ok)); return ok != null && ok ? fetchEaseAccounts() : Observable.just(false); })
                .flatMap(ok -> { LogUtils.i(logEnabled, logTag, "401:" + String.valueOf(ok)); return ok != null && ok ? syncKeyValues() : Observable.just(false); });
    }

    /**
     * Up to six syncAll runs, each retry starting two seconds after the previous false. Because
     * every step skips work already marked loaded, a retry resumes at the step that failed, e.g.
     * after a failed 106 step only fetchBindMList onward run again.
     */
    public static Observable<Boolean> retrySync() {
        return syncAll()
                .flatMap(ok -> ok != null && ok ? Observable.just(true) : syncAll().delay(2, TimeUnit.SECONDS))
                .flatMap(ok -> ok != null && ok ? Observable.just(true) : syncAll().delay(2, TimeUnit.SECONDS))
                .flatMap(ok -> ok != null && ok ? Observable.just(true) : syncAll().delay(2, TimeUnit.SECONDS))
                .flatMap(ok -> ok != null && ok ? Observable.just(true) : syncAll().delay(2, TimeUnit.SECONDS))
                .flatMap(ok -> ok != null && ok ? Observable.just(true) : syncAll().delay(2, TimeUnit.SECONDS));
    }

    /* ---------------- Ad rules handling ---------------- */

    private static void parseAdRules(String rules) {
        // An empty rule string clears everything, including the last-shown time.
        if (StringUtils.isEmpty(rules)) { clearPopupData(); return; }
        String[] entries = rules.split(";");
        // Old ad fields are removed first so fields absent from the new rules do not linger;
        // SP_ATTR1_TIME_LAST is kept so the popup interval continues across refreshes.
        clearPopupDataNoTime();
        for (String entry : entries) {
            // Each ";"-separated entry is matched by substring, and order matters: JUMPCLOSE and
            // JUMPV must be tested before JUMP, and every JUMP form before IMG, because those
            // entries also contain the shorter markers.
            if (entry.contains("RULE")) {
                // Takes the text between the first "(" and the first ")", e.g. "RULE(30)" stores
                // "30" as the interval in minutes used by isPopupDue.
                String time = entry.substring(entry.indexOf("(") + 1, entry.indexOf(")"));
                SpUtils.getInstance().putString("SP_ATTR1_TIME", time);
                // The timer is seeded only when no last time exists, so a refreshed rule does not
                // postpone a popup that is already counting down.
                if ("".equals(SpUtils.getInstance().getString("SP_ATTR1_TIME_LAST", ""))) updatePopupTime();
            } else if (entry.contains("JUMPCLOSE")) {
                // Takes the text inside the first square brackets; it writes the same
                // SP_ATTR1_JUMP_URL key as the plain JUMP branch.
                SpUtils.getInstance().putString("SP_ATTR1_JUMP_URL", entry.substring(entry.indexOf("[") + 1, entry.indexOf("]")));
                Log.i(logTag, "getAD0.3: " + entry.substring(entry.indexOf("[") + 1, entry.indexOf("]")));
            } else if (entry.contains("JUMPV")) {
                // The image value starts four characters after "IMG", skipping the marker and one
                // separator, and ends one character before "VIEW"; the view value is the text
                // inside the first braces.
                SpUtils.getInstance().putString("SP_ATTR1_JUMPV_IMG", entry.substring(entry.indexOf("IMG") + 4, entry.indexOf("VIEW") - 1));
                SpUtils.getInstance().putString("SP_ATTR1_JUMPV_VIEW", entry.substring(entry.indexOf("{") + 1, entry.indexOf("}")));
                Log.i(logTag, "getAD0.4: " + entry.substring(entry.indexOf("IMG") + 4, entry.indexOf("VIEW") - 1));
                Log.i(logTag, "getAD0.5: " + entry.substring(entry.indexOf("{") + 1, entry.indexOf("}")));
            } else if (entry.contains("JUMP")) {
                // Like the JUMPV case: the image runs from four characters after "IMG" to one
                // character before "URL", and the URL from four characters after "URL" to two
                // characters before the first "]".
                SpUtils.getInstance().putString("SP_ATTR1_JUMP_IMG", entry.substring(entry.indexOf("IMG") + 4, entry.indexOf("URL") - 1));
                SpUtils.getInstance().putString("SP_ATTR1_JUMP_URL", entry.substring(entry.indexOf("URL") + 4, entry.indexOf("]") - 1));
                Log.i(logTag, "getAD0.1: " + entry.substring(entry.indexOf("IMG") + 4, entry.indexOf("URL") - 1));
                Log.i(logTag, "getAD0.2: " + entry.substring(entry.indexOf("URL") + 4, entry.indexOf("]") - 1));
            } else if (entry.contains("WEB")) {
                SpUtils.getInstance().putString("SP_ATTR1_WEB", entry.substring(entry.indexOf("[") + 1, entry.indexOf("]")));
            } else if (entry.contains("IMG")) {
                // Reached only by entries that contain IMG but none of the earlier markers; the
                // value is the text inside the first square brackets.
                SpUtils.getInstance().putString("SP_ATTR1_IMG", entry.substring(entry.indexOf("[") + 1, entry.indexOf("]")));
            }
        }
    }

    /**
     * Removes every popup key, including the last-shown time, so isPopupDue returns false until
     * new rules store a time again.
     */
    private static void clearPopupData() {
        Log.i(logTag, "getAD->clearPopupData");
        SpUtils.getInstance().remove("SP_ATTR1_TIME");
        SpUtils.getInstance().remove("SP_ATTR1_TIME_LAST");
        SpUtils.getInstance().remove("SP_ATTR1_WEB");
        SpUtils.getInstance().remove("SP_ATTR1_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_URL");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_URL");
        SpUtils.getInstance().remove("SP_ATTR1_JUMPV_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMPV_VIEW");
    }

    /**
     * Same as clearPopupData except that SP_ATTR1_TIME_LAST is kept, which lets parseAdRules
     * replace the rules without restarting the popup interval.
     */
    private static void clearPopupDataNoTime() {
        Log.i(logTag, "getAD->clearPopupDataNoTimeNext");
        SpUtils.getInstance().remove("SP_ATTR1_TIME");
        SpUtils.getInstance().remove("SP_ATTR1_WEB");
        SpUtils.getInstance().remove("SP_ATTR1_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_URL");
        SpUtils.getInstance().remove("SP_ATTR1_JUMP_URL");
        SpUtils.getInstance().remove("SP_ATTR1_JUMPV_IMG");
        SpUtils.getInstance().remove("SP_ATTR1_JUMPV_VIEW");
    }
}
