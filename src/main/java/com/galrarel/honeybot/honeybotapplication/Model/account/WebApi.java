/*
 * Wraps the app's HTTP calls as static methods that return rx Observables. Each method builds a d
 * parameter set, passes it with a URL and settings to an a_3 instance, and maps the Observable
 * from its a() by decoding response.b as JSON into a bean, a list or a status value. Shared state
 * is read from and written to AppState: sessionToken, currentUser, currentRobot, userList, the
 * corrected clock and the cached study matrix. SpUtils holds keys that calls leave for one
 * another, such as APK version records, backup mappings and SP_ACCOUNT. Calls to the port 5120
 * host are signed with check = hex MD5 of sessionToken + rand + timestamp. Story calls are signed
 * with a salted double MD5 instead.
 */
package com.galrarel.honeybot.honeybotapplication.Model.account;

import android.content.Context;

import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

import com.raldalix.common.utils.AppUtils;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.FileUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.Md5Utils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.StringUtils;
import com.raldalix.common.utils.XJsonUtils;
import com.raldalix.common.utils.constant.MemoryUnit;
import com.google.gson.reflect.TypeToken;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumRawBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AppUpdateBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.BannerBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoriesRawBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportDetailBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportTypeAndMatrixBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UploadHeadBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VerificationCodeBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceDelBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceUploadBean;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.kymjs.rxvolley.a.d;
import com.kymjs.rxvolley.a_2.a_3;
import com.kymjs.rxvolley.http.l;
import com.kymjs.rxvolley.http.m;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebApi {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static String TAG = "WebAPIUtils";

    /**
     * Yields 1 when the sender equals AppState.currentRobot.easeAccount, ignoring case, and 0
     * otherwise. uploadVoice sends the result as senderIsRobot. currentRobot must be set, or the
     * dereference throws NullPointerException.
     */
    private static int isFromRobot(EMMessage msg) {
        if (msg.getFrom().equalsIgnoreCase(AppState.currentRobot.easeAccount))
            return 1;
        else return 0;
    }

    /**
     * Returns the AppState cache at once when it is filled. Otherwise it fetches the matrix,
     * caches it only when success == 1 and emits it. On any other outcome it emits whatever
     * AppState holds, which is null unless another caller filled the cache in the meantime.
     */
    public static Observable<StudyReportTypeAndMatrixBean> getStudyReportTypeAndMatrix() {
        if (AppState.studyReportTypeAndMatrix != null) {
            return Observable.just(AppState.studyReportTypeAndMatrix);
        } else {
            return new a_3() {{
                a("http://linux-api.example:5120/" + "system/get_matrix.php");
                b(5000);
                d(1);
                a((d) null);
            }}.a().map(response -> {
                if (response != null && response.a()) {
                    String json = new String(response.b);
                    LogUtils.i(true, TAG, "getStudyReportTypeAndMatrix:" + json);
                    StudyReportTypeAndMatrixBean studyReportTypeAndMatrixBean = XJsonUtils.getInstance().getBean(json, StudyReportTypeAndMatrixBean.class);
                    if (studyReportTypeAndMatrixBean != null && studyReportTypeAndMatrixBean.success == 1) {
                        AppState.studyReportTypeAndMatrix = studyReportTypeAndMatrixBean;
                        return studyReportTypeAndMatrixBean;
                    }
                }
                return AppState.studyReportTypeAndMatrix;
            });
        }
    }

    /**
     * Fetches one page of backed-up voices for the current user. start is sent as given and size
     * is fixed at 10. Emits voiceBean.list, or null when there is no usable response or success is
     * not 1.
     */
    public static Observable<List<VoiceBean.ListBean>> getBackupVoiceList(int start) {
        String timestamp = "" + AppState.getCorrectedTime();
        // Appending nanoTime to the timestamp makes rand differ between two calls made in the same
        // corrected second.
        String rand = timestamp + System.nanoTime() + "listBackupVoice";
        // Worked example: with timestamp "100" and rand "100777listBackupVoice", the digest input
        // is sessionToken + "100777listBackupVoice" + "100". deleteVoices and getStudyReportDetail
        // use the same recipe.
        String check = StringUtils.bytesToHex(Md5Utils.digest(AppState.sessionToken + rand + timestamp));
        d params = new d() {{
            b("timestamp", timestamp);
            b("rand", rand);
            b("check", check);
            b("uid", "" + AppState.currentUser.uid);
            b("platform", "0");
            b("start", "" + start);
            b("size", "" + 10);
        }};
        String apiUrl = "http://linux-api.example:5120/system/get_voice_list.php";
        return new a_3() {{

            a(apiUrl);
            a(params);
            a(false);
            b(5000);
            d(1);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "listBackupVoice:" + json);
                VoiceBean voiceBean = XJsonUtils.getInstance().getBean(json, VoiceBean.class);
                if (voiceBean != null && voiceBean.success == 1) {
                    return voiceBean.list;
                }
            }
            return null;
        });
    }

    /**
     * Asks the update service whether a newer APK exists and records the local state in bean.type.
     * -1 means a matching file is already downloaded, -2 means a download is needed, -3 means a
     * download id is recorded, and -4 means the app is up to date. Emits null when the package
     * name or version code is empty, when the body does not parse, or when the answer is neither
     * Yes nor No.
     */
    public static Observable<AppUpdateBean> checkApkUpdate(final Context context) {
        String packageName = AppUtils.getPackageName(context);
        String versionCode = AppUtils.getVersionCode(context);
        if (StringUtils.isEmpty(packageName) || StringUtils.isEmpty(versionCode)) {
            return Observable.just(null);
        }
        d params = new d() {{
            b("package_name", packageName);
            b("version_code", versionCode);
            // old_md5 carries AppUtils.getApkMd5 of the running app.
            b("old_md5", AppUtils.getApkMd5(context, false));
            // This runs inside the parameter initializer, so the SpUtils entry keyed by the
            // current version code is removed on every check, before the a_3 is even built.
            SpUtils.getInstance().remove(versionCode);
        }};
        return new a_3() {{
            a("http://linux-api.example:5120/update/check_update.php");
            d(1);
            b(3000);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
            a(params);
        }}.a().map(response -> {
            String json = new String(response.b);
            LogUtils.i(true, TAG, "checkApkUpdate:" + json);
            AppUpdateBean bean = XJsonUtils.getInstance().getBean(json, AppUpdateBean.class);
            //判断版本信息
            if (bean != null) {
                // downFile is the path that AppUpdateBean derives from the server's newVersion.
                // Every branch below tests or deletes that file.
                File downFile = new File(AppUpdateBean.getApkFilePath(context, bean.newVersion));
                if (bean.isNeedUpdateStr.equalsIgnoreCase("Yes")) {
                    if (downFile.exists()) {
                        String downFileMd5 = FileUtils.getFileMd5(downFile, false);
                        // -199 is the default when nothing is stored under the newVersion key.
                        // Example: newVersion "12" with the file present, an MD5 mismatch and no
                        // stored long gives id -199, so the file is deleted and type becomes -2.
                        // Any stored value instead gives type -3.
                        long id = SpUtils.getInstance().getLong(bean.newVersion, -199L);
                        // The comparison ignores case, so upper- and lower-case hex digests still
                        // match.
                        if (bean.newApkMd5.equalsIgnoreCase(downFileMd5)) {
                            //已经下载了最新的
                            bean.type = -1;
                            // For a verified local file, newApkDownUrl is replaced by the file's
                            // absolute path.
                            bean.newApkDownUrl = downFile.getAbsolutePath();
                            LogUtils.i(true, TAG, "checkApkUpdate:1.已下载，未安装");
                        } else if (id != -199) {
                            //正在下载
                            bean.type = -3;
                            LogUtils.i(true, TAG, "checkApkUpdate:2.正在下载：" + id);
                        } else {
                            //以往下载的不是同一版本的，或者是md5不同
                            bean.type = -2;
                            // The delete runs inside the log argument, so the log shows its
                            // boolean result. Removing this log line would also drop the deletion.
                            LogUtils.i(true, TAG, "checkApkUpdate:3.已下载，但损坏，重新下载，delete：" + downFile.delete());
                        }
                    } else {//手机里面没有最新的
                        bean.type = -2;
                        LogUtils.i(true, TAG, "checkApkUpdate:4.未下载");
                    }
                } else if (bean.isNeedUpdateStr.equalsIgnoreCase("No")) {
                    // When no update is needed, a leftover file at the newVersion path is deleted
                    // and the record under the current version code is cleared.
                    if (downFile.exists()) {
                        downFile.delete();
                        SpUtils.getInstance().remove(AppUtils.getVersionCode(context));
                    }
                    bean.type = -4;
                    LogUtils.i(true, TAG, "checkApkUpdate:5.已经是最新版本");
                } else {
                    // Any other isNeedUpdateStr value is treated like an unparsable body and emits
                    // null.
                    bean = null;
                    LogUtils.i(true, TAG, "checkApkUpdate:6");
                }
            } else {
                LogUtils.i(true, TAG, "checkApkUpdate:7");
            }
            return bean;
        });
    }

    /**
     * Backs up one chat voice message by uploading its local audio with its length, send time and
     * sender identity. On success == 1 it flags the message isBackup, saves it through the chat
     * manager and records a vid-to-msgId mapping. Emits false when the sender is unknown or the
     * upload does not succeed.
     */
    public static Observable<Boolean> uploadVoice(EMMessage emMessage, Context context) {

        d params = new d();
        // The cast requires a voice body; any other body type throws ClassCastException.
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) emMessage.getBody();
        params.a("nfile", FileUtils.getFile(voiceBody.getLocalUrl()));
        params.b("uid", String.valueOf(AppState.currentUser.uid));
        params.b("platform", "0");
        params.b("vlen", String.valueOf(voiceBody.getLength()));
        // getMsgTime is in milliseconds, so this sends seconds; for example, 12345678 becomes
        // 12345.
        params.b("msgTime", String.valueOf(emMessage.getMsgTime() / 1000));
        // A null result means the sender is neither the current robot nor in AppState.userList.
        String senderUid = WebApi.getSenderUid(emMessage);
        if (senderUid == null) {//好友不在现有的List中
            // Subscribing on the main thread raises the toast on the Android UI thread, whatever
            // thread calls this method. The method still returns false straight away.
            Observable.just(1).subscribeOn(AndroidSchedulers.mainThread()).subscribe(integer -> FuncUtils.showToast(context.getString(R.string.people_is_not_in_and_fail_to_backup)));
            return Observable.just(false);
        } else {
            params.b("senderUid", senderUid);
            params.b("senderIsRobot", String.valueOf(isFromRobot(emMessage)));
            params.b("bindRUid", String.valueOf(AppState.currentRobot.uid));
            final String timestamp = "" + AppState.getCorrectedTime();
            // Here rand is a fixed string, so only the timestamp makes the check differ from one
            // call to the next.
            final String rand = "index:,wo_ne_ge_qu_i_am_very_handsome_ha_ha_ha";
            final String check = StringUtils.bytesToHex(Md5Utils.digest(AppState.sessionToken + rand + timestamp));
            params.b("timestamp", timestamp);
            params.b("rand", rand);
            params.b("check", check);

            return new a_3() {{
                a("http://linux-api.example:5120/system/update_voice.php");
                b(5000);
                d(1);
                a(params);
            }}.a().flatMap(response -> {
                if (response != null && response.a()) {
                    String json = new String(response.b);
                    LogUtils.i(true, TAG, "postVoiceToWeb:result:" + json);
                    VoiceUploadBean voiceUploadBean = XJsonUtils.getInstance().getBean(json, VoiceUploadBean.class);
                    if (voiceUploadBean != null && voiceUploadBean.getSuccess() == 1) {
                        // The isBackup flag is only written on the message after the server
                        // confirms success, and updateMessage saves it.
                        emMessage.setAttribute("isBackup", true);
                        EMClient.getInstance().chatManager().updateMessage(emMessage);
                        //对照表
                        SpUtils.getInstance().putString("SP_KEY_BACKUP_VID_MSG_ID" + voiceUploadBean.getVid(), emMessage.getMsgId());
                        return Observable.just(true);
                    }
                }
                return Observable.just(false);
            });
        }
    }


    /**
     * Uploads a new avatar picture and, on success == 1, stores the returned url in
     * AppState.currentUser.avatar. A null path or a file over 2.0 MB emits false before any
     * request; for example, a 2.5 MB file is refused at once.
     */
    public static Observable<Boolean> uploadUserHeadPhoto(final String picPath) {
        if (picPath == null || DensityUtils.byteToUnit(FileUtils.getFileSize(picPath),
                MemoryUnit.MB) > 2.0) {
            return Observable.just(false);
        }
        d httpParams = new d() {{
            a("pic", FileUtils.getFile(picPath));
            final long timestamp = AppState.getCorrectedTime();
            final String rand = "0123456789abcdefghijklmnopqrstouwxyz" + timestamp + System.nanoTime();
            // This check inserts a literal "0" between sessionToken and rand, the same "0" that
            // is_robot carries. The other signed calls have nothing in that position.
            final String check = StringUtils.bytesToHex(Md5Utils.digest(AppState.sessionToken + "0" + rand + timestamp));
            b("timestamp", "" + timestamp);
            b("rand", rand);
            b("check", check);
            b("uid", "" + AppState.currentUser.uid);
            b("is_robot", "0");
            b("platform", "0");
        }};
        String apiUrl = "http://linux-api.example:5120/system/update_pic.php";
        return new a_3() {{
            a(apiUrl);
            b(5000);
            d(1);
            a(httpParams);
        }}.a().flatMap(new Func1<com.kymjs.rxvolley.c.a_2, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(com.kymjs.rxvolley.c.a_2 response) {
                // When response.a() is false, the call emits false without reading the body.
                if (!response.a()) {
                    LogUtils.i(true, TAG, "uploadUserHeadPhoto:result:notSuccess");
                    return Observable.just(false);
                }
                String json = new String(response.b);
                LogUtils.i(true, TAG, "uploadUserHeadPhoto：" + json);
                // An empty body skips parsing and emits false.
                if (json.length() > 0) {
                    UploadHeadBean uploadHeadBean = XJsonUtils.getInstance().getBean(json, UploadHeadBean.class);
                    if (uploadHeadBean.success == 1) {
                        AppState.currentUser.avatar = uploadHeadBean.url;
                        return Observable.just(true);
                    }
                }
                return Observable.just(false);
            }
        });
    }


    /**
     * Resets the password of account using the code vc. The new password is sent as the hex MD5
     * digest rather than the raw text. Emits the server's boolean success, or false when there is
     * no usable response.
     */
    public static Observable<Boolean> findPassword(String account, String vc, String password) {
        d params = new d() {{
            b("phoneNum", account);
            b("password", StringUtils.bytesToHex(Md5Utils.digest(password)));
            b("verifyCode", vc);
            b("accountType", "1");
        }};
        return new a_3() {{
            a("http://windows-api.example:8080/RobotService/FindPassword");
            b(5000);
            d(1);
            a(params);
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "findBackPsw:" + json);
                VerificationCodeBean vcBean = XJsonUtils.getInstance().getBean(json, VerificationCodeBean.class);
                return (vcBean != null && vcBean.success);
            }
            return false;
        });
    }


    /**
     * Deletes several backed-up voices in one request and emits true only when the server answers
     * success == 1.
     */
    public static Observable<Boolean> deleteVoices(final List<VoiceCollectItem> list) {
        final String timestamp = "" + AppState.getCorrectedTime();
        final String rand = timestamp + System.nanoTime() + "devIsVeryHandsome";
        final String check = StringUtils.bytesToHex(Md5Utils.digest(AppState.sessionToken + rand + timestamp));
        d params = new d() {{
            b("timestamp", timestamp);
            b("rand", rand);
            b("check", check);
            b("uid", "" + AppState.currentUser.uid);
            b("platform", "0");
            //格式为delObj[0]=vid|uid|is_robot|rUid
            for (int i = 0; i < list.size(); i++) {
                VoiceBean.ListBean listBean = list.get(i).data;
                b("delObj[" + i + "]", listBean.id + "|" + listBean.sender + "|" + listBean.senderIsRobot + "|" + listBean.bindRUid);
            }
        }};
        String apiUrl = "http://linux-api.example:5120/system/del_voice.php";

        return new a_3() {{
            a(apiUrl);
            a(params);
            a(false);
            b(5000);
            d(1);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "deleteCollectVoice:" + json);
                VoiceDelBean delBean = XJsonUtils.getInstance().getBean(json, VoiceDelBean.class);
                return (delBean != null && delBean.success == 1);
            }
            return false;
        });
    }


    /**
     * Fetches a study report for the current user, with target_id set to the current robot's uid.
     * Emits the bean on success == 1 and null otherwise. Both AppState.currentUser and
     * currentRobot must be set.
     */
    public static Observable<StudyReportDetailBean> getStudyReportDetail() {
        d params = new d();
        final long timestamp = AppState.getCorrectedTime();
        final String rand = "0123456789abcdefghijklmnopqrstouwxyz" + timestamp + System.nanoTime();
        final String check = StringUtils.bytesToHex(Md5Utils.digest(AppState.sessionToken + rand + String.valueOf(timestamp)));
        params.b("timestamp", "" + timestamp);
        params.b("rand", rand);
        params.b("check", check);
        params.b("uid", "" + AppState.currentUser.uid);
        params.b("target_id", "" + AppState.currentRobot.uid);
        params.b("platform", "0");
        String apiStr = "http://linux-api.example:5120/system/show_daily_report.php";

        return new a_3() {{
            a(apiStr);
            b(5000);
            d(1);
            a(params);
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "getStudyReportDetail:" + json);
                StudyReportDetailBean studyReportDetailBean = XJsonUtils.getInstance().getBean(json, StudyReportDetailBean.class);
                if (studyReportDetailBean != null && studyReportDetailBean.success == 1) {
                    return studyReportDetailBean;
                }
            }
            return null;
        });
    }

    /**
     * Lists albums of category cId and keeps only entries whose EnableFlag is Y in either case,
     * converting each with AlbumBean.change. onErrorResumeNext logs any error and emits null, so
     * subscribers see null rather than onError.
     */
    public static Observable<List<AlbumBean>> getAlbumList(int cId) {
        final String rand = "0123456789abcdefghijklmnopqrstouwxyz" + System.nanoTime();
        // This uses the device clock in seconds, not AppState.getCorrectedTime; getCategories does
        // the same.
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        final String method = "YOUR_STORY_API_SALT";
        // check = hex(MD5(hex(MD5(method)) + rand + timestamp)). No session token goes into it, so
        // this call does not depend on AppState.sessionToken.
        final String check = StringUtils.bytesToHex(Md5Utils.digest(StringUtils.bytesToHex(Md5Utils.digest(method)) + rand + timestamp));
        d params = new d() {{
            b("categoryId", String.valueOf(cId));
            b("timestamp", timestamp);
            b("rand", rand);
            b("check", check);
        }};
        return new a_3() {{
            a("http://windows-api.example:8080/StoryService/GetAlbum");
            a(false);
            b(5000);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
            d(1);
            a(params);
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "getAlbum:" + json);
                AlbumRawBean albumRawBean = XJsonUtils.getInstance().getBean(json, AlbumRawBean.class);
                List<AlbumBean> albumBeanList = new ArrayList<AlbumBean>();
                // A missing bean or data list emits null. That differs from an empty list, which
                // is emitted when every album is disabled.
                if (albumRawBean == null || albumRawBean.data == null) return null;
                for (AlbumRawBean.DataBean dataBean : albumRawBean.data) {
                    if (dataBean.EnableFlag.equalsIgnoreCase("Y")) {
                        albumBeanList.add(AlbumBean.change(dataBean));
                    }
                }
                return albumBeanList;
            } else {
                return null;
            }
        }).onErrorResumeNext(t -> {
            LogUtils.e(true, TAG, "getAlbum:" + t.getMessage());
            return Observable.just(null);
        });
    }

    /**
     * Requests a verification code for phone. Emits the server's boolean success, or false without
     * a usable response.
     */
    public static Observable<Boolean> getPhoneVerificationCode(String phone) {
        d params = new d() {{
            b("phoneNum", phone);
        }};
        return new a_3() {{
            a("http://windows-api.example:8080/RobotService/GetVerifyCode");
            b(5000);
            d(1);
            a(params);
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "getPhoneVerificationCode:" + json);
                VerificationCodeBean vcBean = XJsonUtils.getInstance().getBean(json, VerificationCodeBean.class);
                return (vcBean != null && vcBean.success);
            }
            return false;
        });
    }

    /**
     * Registers account with its code and the hex MD5 of password. Emits 1 on success and saves
     * account under SP_ACCOUNT. On failure it emits the server's error_code, -202 when the body
     * does not parse and -404 when there is no usable response.
     */
    public static Observable<Integer> register(String account, String verificationCode, String password) {
        d params = new d() {{
            b("phoneNum", account);
            b("password", StringUtils.bytesToHex(Md5Utils.digest(password)));
            b("verifyCode", verificationCode);
            b("accountType", "1");
        }};
        return new a_3() {{
            a("http://windows-api.example:8080/RobotService/Regist");
            b(5000);
            d(1);
            a(params);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "register:" + json);
                VerificationCodeBean vcBean = XJsonUtils.getInstance().getBean(json, VerificationCodeBean.class);
                if (vcBean != null) {
                    if (vcBean.success) {
                        SpUtils.getInstance().putString("SP_ACCOUNT", account);
                        return 1;
                    } else
                        return vcBean.error_code;
                }
                return -202;
            }
            return -404;
        });
    }


    /**
     * Maps the sender to a uid string. A sender equal to the robot's easeAccount gives the robot's
     * uid. Otherwise it gives the uid of the first AppState.userList entry whose easeAccount
     * matches ignoring case, or null when none matches.
     */
    private static String getSenderUid(EMMessage emMessage) {
        String emFrom = emMessage.getFrom();
        if (!emFrom.equalsIgnoreCase(AppState.currentRobot.easeAccount)) {
            List<UserBean> userList = AppState.userList;
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).easeAccount.equalsIgnoreCase(emFrom)) {
                    return String.valueOf(userList.get(i).uid);
                }
            }
            return null;//好友不在现有的List中
        } else {
            return String.valueOf(AppState.currentRobot.uid);
        }
    }

    /**
     * Fetches banners, with type=1 carried in the query string and no d parameters. The body is
     * parsed directly as a JSON array into List<BannerBean> through Gson and a TypeToken. Emits
     * null when there is no usable response.
     */
    public static Observable<List<BannerBean>> getMusicBanners() {
        String url = "http://windows-api.example:8080/RobotService/GetBannerContent?type=1";
        return new a_3() {{
            a(url);
            a(true);
            c(10);
            b(5000);
            d(0);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
        }}.a().map(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "getMusicBanner:" + json);
                // Gson needs the TypeToken to keep the generic element type; otherwise the list
                // would hold untyped maps instead of BannerBean.
                List<BannerBean> bannerBeen = XJsonUtils.getInstance().getGson().fromJson(json, new TypeToken<List<BannerBean>>() {
                }.getType());
                if (bannerBeen == null)
                    return null;
                return bannerBeen;
            }
            return null;
        });
    }

    /**
     * Lists story categories, keeping only entries whose EnableFlag is Y and converting each with
     * CategoryBean.change. It is signed like getAlbumList. Unsuccessful answers, and errors caught
     * by onErrorResumeNext, both become a single null emission.
     */
    public static Observable<List<CategoryBean>> getCategories() {
        final String rand = "0123456789abcdefghijklmnopqrstouwxyz" + System.nanoTime();
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        final String method = "YOUR_STORY_API_SALT";
        final String check = StringUtils.bytesToHex(Md5Utils.digest(StringUtils.bytesToHex(Md5Utils.digest(method)) + rand + timestamp));
        d params = new d() {{
            b("timestamp", timestamp);
            b("rand", rand);
            b("check", check);
        }};
        return new a_3() {{
            a("http://windows-api.example:8080/StoryService/GetCategorys");
            a(false);
            a(new l() {
                @Override
                public int a() {
                    return 0;
                }

                @Override
                public void a(m retryError) {

                }
            });
            b(5000);
            d(1);
            a(params);
        }}.a().flatMap(response -> {
            if (response != null && response.a()) {
                String json = new String(response.b);
                LogUtils.i(true, TAG, "getCategories:" + json);
                CategoriesRawBean categoriesRawBean = XJsonUtils.getInstance().getBean(json, CategoriesRawBean.class);
                // On the 8080 host, CategoriesRawBean and VerificationCodeBean carry a boolean
                // success. The 5120 beans in this class compare success to 1 instead.
                if (categoriesRawBean != null && categoriesRawBean.success) {
                    List<CategoryBean> categoryBeanList = new ArrayList<>();
                    for (int i = 0; i < categoriesRawBean.data.size(); i++) {
                        if (categoriesRawBean.data.get(i).EnableFlag.equalsIgnoreCase("Y")) {
                            categoryBeanList.add(CategoryBean.change(categoriesRawBean.data.get(i)));
                        }
                    }
                    return Observable.just(categoryBeanList);
                }
            }
            return Observable.just(null);
        }).onErrorResumeNext(t -> {
            LogUtils.e(true, TAG, "getCategories:" + t.getMessage());
            return Observable.just(null);
        });
    }
}
