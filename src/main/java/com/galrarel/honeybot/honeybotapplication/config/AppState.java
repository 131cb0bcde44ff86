package com.galrarel.honeybot.honeybotapplication.config;

import CC_Proto.Cc;

import CS_Proto.Cs;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.SpUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.RobotBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportDetailBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportTypeAndMatrixBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;
import rx.schedulers.Schedulers;

/**
 * APP全局状态
 * App状态,内存化与持久化数据
 */
public class AppState {

    public static boolean sessionReady = true;
    private static boolean logEnabled = true;
    private static String logTag = "AppData";

    public static boolean firstOpenApp = false;

    /**
     * Clears state tied to the signed-in user. currentUser and currentRobot are cleaned in place,
     * not replaced, so code holding them sees the cleared objects. sessionToken, timeDiff, isBusy,
     * firstOpenApp and studyReportTypeAndMatrix are not touched.
     */
    public static void reset() {
        hasLoadedUsers = false;
        hasLoadedRobots = false;
        hasLoadedBindings = false;
        hasLoadedStudy = false;
        hasLoadedReports = false;
        hasLoadedUpdates = false;

        currentUser.clean();
        currentRobot.clean();
        robotList.clear();

        userList.clear();
        // userList always holds currentUser after a reset, so getUserByUid finds the current user
        // like any other.
        userList.add(currentUser);

        clearStudyData();

        // null means not yet set; these start as null and reset returns them to null.
        pendingSync = null;
        pendingCheck = null;

        isChangeVoiceOpen = false;

        changeVoiceOption = 0;
    }

    /**
     * 储存uid, 用户列表
     */
    public static List<UserBean> userList = new ArrayList<>();
    public static UserBean currentUser = new UserBean();
    /**
     * 当前连接的机器人信息
     */
    public static RobotBean currentRobot = new RobotBean();
    /**
     * 绑定的机器人列表
     */
    public static List<RobotBean> robotList = new ArrayList<>();
    /**
     * 获取信息
     */
    public static boolean hasLoadedUsers = false;
    public static boolean hasLoadedRobots = false;
    public static boolean hasLoadedBindings = false;
    public static boolean hasLoadedStudy = false;
    public static boolean hasLoadedReports = false;
    public static boolean hasLoadedUpdates = false;

    public static Boolean pendingCheck = null;
    public static Boolean pendingSync = null;

    public static boolean isBusy = false;

    /**
     * Server seconds minus local seconds. It is saved under SP_TIME_DIFF and restored by
     * loadFromPrefs, and is 0 until a server time is seen.
     */
    private static long timeDiff = 0;

    public static String sessionToken = null;

    public static List<StudyReportDetailBean.DataBean> arData = new ArrayList<>();
    public static List<StudyReportDetailBean.DataBean> videoData = new ArrayList<>();
    public static List<StudyReportDetailBean.DataBean> sportData = new ArrayList<>();
    public static List<StudyReportDetailBean.DataBean> audioData = new ArrayList<>();


    public static boolean isChangeVoiceOpen = false;
    public static int changeVoiceOption = 0;


    /**
     * Left unchanged by reset().
     */
    public static StudyReportTypeAndMatrixBean studyReportTypeAndMatrix;

    public static BehaviorSubject<RobotBean> robotSubject=BehaviorSubject.create();

    /**
     * Returns the first matching user's avatar, or null when no user has this uid.
     */
    public static String getAvatarByUid(int uid) {
        String avater = null;
        for (UserBean u : userList) {
            if (u.uid == uid) {
                avater = u.avatar;
                break;
            }
        }

        return avater;
    }

    /**
     * 根据easeAccount去查找机器人或用户的头像url
     *
     * @param easeAccount 环信账户id
     * @return 用户或机器人头像
     */
    public static String getAvatarByEaseAccount(String easeAccount) {
        String string = null;
        // currentRobot is checked before userList, so a robot and a user sharing an account id
        // resolve to the robot's avatar. Returns null if nothing matches.
        if (currentRobot.easeAccount.equals(easeAccount)) {
            string = currentRobot.avatar;
        } else {
            for (UserBean ub : userList) {
                if (ub.easeAccount.equals(easeAccount)) {
                    string = ub.avatar;
                    break;
                }
            }
        }
        return string;
    }

    public static void syncServerTime(long timeWeb) {
        // 修正时间
        timeDiff = timeWeb - System.currentTimeMillis() / 1000;

        LogUtils.i(logEnabled, logTag, "THE_Web_time:" + timeWeb);
        LogUtils.i(logEnabled, logTag, "THE_local_time:" + System.currentTimeMillis() / 1000);
        LogUtils.i(logEnabled, logTag, "TIME_DIFF:" + timeDiff);

        SpUtils.getInstance().putLong("SP_TIME_DIFF", timeDiff);
    }

    public static void updateRobotStatus(Cc.PB_PushStatus pushStatus) {
        if (pushStatus != null) {
            AppState.currentRobot.detail = (pushStatus.getDetail());
            AppState.currentRobot.doing = (pushStatus.getDoing());
            AppState.currentRobot.electricity = (pushStatus.getElectricity());
            AppState.currentRobot.storage = (pushStatus.getStorage());
            AppState.currentRobot.usedStorage = (pushStatus.getUsedstorage());
            robotSubject.onNext(currentRobot);
        }
    }

    /**
     * Only acts when the change concerns currentRobot. On bind, every uid other than the current
     * user is fetched, and the result is only logged here. On unbind, losing the current user
     * restarts the session and any other uid leaves userList.
     */
    public static void onBindChangeNotify(Cs.PB_BindChangeNotify bindChangeNotify) {
        if (bindChangeNotify != null) {
            if (bindChangeNotify.getRUid() == currentRobot.uid) {
                if (bindChangeNotify.getMUidsList() != null) {
                    LogUtils.i(logEnabled, logTag, "cs-116(机器人绑定的设备用户变更):" + bindChangeNotify.toString());
                    for (final Integer newUid : bindChangeNotify.getMUidsList()) {
                        if (bindChangeNotify.getBinded()) {
                            if (newUid != currentUser.uid) {
                                AccountManager.fetchUserData(newUid)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(b -> LogUtils.i(logEnabled, logTag, "新绑定的用户：" + newUid + "，获取数据：" + b),
                                                e -> LogUtils.i(logEnabled, logTag, "新绑定的用户：" + newUid + "，获取数据：error:" + e.getMessage()));
                            }
                        } else {
                            if (newUid == currentUser.uid) {
                                BgService.restartSession();
                            } else {
                                // For an unknown uid getUserByUid returns null, and remove(null)
                                // leaves the list unchanged.
                                userList.remove(getUserByUid(newUid));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only entries already in robotList or userList are updated, and unknown uids are ignored.
     * easeGroup is set only for robots and only when present, so an earlier value is kept
     * otherwise.
     */
    public static void updateEaseAccount(Cs.PB_EaseAccountRsp.PB_EaseAccount account) {
        if (account.getIsRobot()) {
            RobotBean robot = getRobotByUid(account.getUid());
            if (robot != null) {
                robot.easeAccount = account.getName();
                robot.easePassword = account.getPsw();
                if (account.hasGroupId()) {
                    robot.easeGroup = account.getGroupId();
                }
            }
        } else {
            UserBean user = getUserByUid(account.getUid());
            if (user != null) {
                user.easeAccount = account.getName();
                user.easePassword = account.getPsw();
            }
        }
    }

    /**
     * Adds or updates by uid, and the last response wins for each field.
     */
    public static void updateBindUser(Cs.PB_GetBindMListRsp.MInfo minfo) {
        UserBean u = getUserByUid(minfo.getUid());
        if (u != null) {
            u.uid = minfo.getUid();
            u.nickName = minfo.getNickname();
            u.avatar = minfo.getUrl();
            u.sex = minfo.getSex();
        } else {
            u = new UserBean();
            u.uid = minfo.getUid();
            u.nickName = minfo.getNickname();
            u.avatar = minfo.getUrl();
            u.sex = minfo.getSex();
            userList.add(u);
        }
    }

    /**
     * Adds or updates by uid. An existing robot keeps its uid and other fields.
     */
    public static void updateBindRobot(Cs.PB_GetBindRListRsp.RInfo rInfo) {
        RobotBean r = getRobotByUid(rInfo.getUid());
        if (r != null) {
            r.nickName = rInfo.getNickname();
            r.avatar = rInfo.getUrl();
            r.sex = rInfo.getSex();
        } else {
            r = new RobotBean();
            r.uid = rInfo.getUid();
            r.nickName = rInfo.getNickname();
            r.avatar = rInfo.getUrl();
            r.sex = rInfo.getSex();
            robotList.add(r);
        }
    }

    /**
     * Adds or updates by uid in userList or robotList, depending on isRobot. defaultRobotuid is
     * overwritten only when present. Robots take only nickname, avatar and sex.
     */
    public static void updateUserInfo(Cs.PB_GetUserInfoRsp.PB_UserInfo uifo) {
        if (!uifo.getIsRobot()) {
            UserBean u = getUserByUid(uifo.getUid());
            if (u != null) {
                u.nickName = uifo.getNickname();
                u.avatar = uifo.getUrl();
                u.sex = uifo.getSex();
                if (uifo.hasDefaultRobot()) {
                    u.defaultRobotuid = uifo.getDefaultRobot();
                }
                u.mobileCode = uifo.getMobileCode();
                u.phoneNum = uifo.getMobileNum();
                u.email = uifo.getEmail();
            } else {
                u = new UserBean();
                u.uid = uifo.getUid();
                u.nickName = uifo.getNickname();
                u.avatar = uifo.getUrl();
                u.sex = uifo.getSex();
                if (uifo.hasDefaultRobot()) {
                    u.defaultRobotuid = uifo.getDefaultRobot();
                }
                u.mobileCode = uifo.getMobileCode();
                u.phoneNum = uifo.getMobileNum();
                u.email = uifo.getEmail();
                userList.add(u);
            }
        } else {
            RobotBean r = getRobotByUid(uifo.getUid());
            if (r != null) {
                r.nickName = uifo.getNickname();
                r.avatar = uifo.getUrl();
                r.sex = uifo.getSex();
            } else {
                r = new RobotBean();
                r.uid = uifo.getUid();
                r.nickName = uifo.getNickname();
                r.avatar = uifo.getUrl();
                r.sex = uifo.getSex();
                robotList.add(r);
            }
        }
    }

    /**
     * For currentRobot only the keys "birthday" and "sex" are applied, and other keys are ignored.
     * A non-numeric sex value makes Integer.valueOf throw NumberFormatException. For any other uid
     * the value is stored as relation whatever the key.
     */
    public static void updateUserKeyValue(Cs.PB_GetUserKeyValueRsp.PB_Access access) {
        if (access.getIsRobot() && access.getUid() == currentRobot.uid) {
            switch (access.getKey()) {
                case "birthday":
                    currentRobot.birthday = access.getValue();
                    break;
                case "sex":
                    currentRobot.sex = Integer.valueOf(access.getValue());
                    break;
            }
        } else {
            UserBean u = getUserByUid(access.getUid());
            if (u != null) {
                u.relation = access.getValue();
            }
        }
    }

    /**
     * Only robots already in robotList are marked online. currentRobot sees the flag only when it
     * is that same object, as after switchToDefaultRobot.
     */
    public static void onRobotLogin(Cs.PB_LoginNotify loginNotify) {
        if (loginNotify != null) {
            if (loginNotify.getIsRobot()) {
                LogUtils.i(logEnabled, logTag, "cs-6(机器人上线通知):" + loginNotify.toString());
                RobotBean r = getRobotByUid(loginNotify.getUid());
                if (r != null) {
                    r.isOnline = true;
                    if (r.uid == currentRobot.uid) {
                        // Only the current robot is passed to robotSubject.
                        robotSubject.onNext(currentRobot);
                    }
                }
            }
        }
    }

    public static UserBean getUserByUid(int uid) {
        for (UserBean userBean : userList) {
            if (userBean.uid == uid) {
                return userBean;
            }
        }
        return null;
    }

    /**
     * firstOpenApp is true when the key was never written. timeDiff falls back to 0.
     */
    public static void loadFromPrefs() {
        sessionToken = SpUtils.getInstance().getString("SP_SESSION", null);
        timeDiff = SpUtils.getInstance().getLong("SP_TIME_DIFF", 0);
        userList.add(currentUser);
        firstOpenApp = SpUtils.getInstance().getBoolean("SP_FIRST_OPEN_APP", true);
    }

    /**
     * Keys are prefixed with currentUser.uid, so settings are per user; uid 42 reads
     * "42SP_UID_IS_OPEN_CHANGE_VOICE". Call this after currentUser.uid is set.
     */
    public static void loadVoiceOptions() {
        isChangeVoiceOpen = SpUtils.getInstance().getBoolean(currentUser.uid + "SP_UID_IS_OPEN_CHANGE_VOICE", false);
        changeVoiceOption = SpUtils.getInstance().getInt(currentUser.uid + "SP_UID_CHANGE_CHANGE_VOICE_OPTION", 0);
    }

    /**
     * The current robot is never removed, even when its uid is passed.
     */
    public static void removeRobotByUid(int uid) {
        if (uid != currentRobot.uid) {
            RobotBean r = getRobotByUid(uid);
            if (r != null) {
                robotList.remove(r);
            }
        }
    }

    private static RobotBean getRobotByUid(int uid) {
        for (RobotBean robotBean : robotList) {
            if (robotBean.uid == uid) {
                return robotBean;
            }
        }
        return null;
    }

    public static void clearStudyData() {
        arData.clear();
        videoData.clear();
        sportData.clear();
        audioData.clear();
    }

    public static void logState() {
        LogUtils.i(logEnabled, logTag, "currentUser:" + currentUser.toString());
        LogUtils.i(logEnabled, logTag, "currentRobot:" + currentRobot.toString());
        for (RobotBean r : robotList) {
            LogUtils.i(logEnabled, logTag, "robotList:" + r.toString());
        }
        for (UserBean u : userList) {
            LogUtils.i(logEnabled, logTag, "userList:" + u.toString());
        }
    }

    /**
     * 获取修正后的时间
     */
    public static long getCorrectedTime() {
        // Adds a fixed 4 seconds on top of the offset. For example, local 1000 with timeDiff 10
        // returns 1014.
        return System.currentTimeMillis() / 1000 + timeDiff + 4;
    }

    /**
     * -1 means no default robot, and then nothing happens. If the default uid is not in robotList,
     * currentRobot stays as it is but is still passed to robotSubject. The assignment replaces the
     * reference, so holders of the old object keep it.
     */
    public static void switchToDefaultRobot() {
        if (currentUser.defaultRobotuid != -1) {
            RobotBean robotBean = getRobotByUid(currentUser.defaultRobotuid);
            if (robotBean != null) {
                AppState.currentRobot = robotBean;
            }
            robotSubject.onNext(currentRobot);
        }
    }
}
