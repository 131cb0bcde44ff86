/*
 * Shared Android helpers: runtime requests for the microphone and camera permissions, checked
 * installation of a downloaded update APK, one app-wide toast, and checks that a robot is selected
 * and online before a feature runs. The permission methods return RxJava Observables that do
 * nothing until subscribed, then emit the result and complete. On denial they show a toast and a
 * dialog leading to the app's system settings page. Toasts go through showToast, which posts to
 * BgService's main-thread handler, so initToaster must run first and the service must exist for a
 * toast to appear.
 */
package com.galrarel.honeybot.honeybotapplication.config;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import com.raldalix.common.ui.PositionedToast;
import com.raldalix.common.utils.AppUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.Md5Utils;
import com.raldalix.common.utils.PermissionUtils;
import com.raldalix.common.utils.SystemUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AppUpdateBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.BaseActivity;

import java.io.File;

public class FuncUtils {

    /**
     * Set once by initToaster; while it is null, showToast does nothing.
     */
    private static PositionedToast toaster = null;

    /**
     * 请求录音权限
     *
     * @param activity activity
     * @return 是否已授权
     */
    public static Observable<Boolean> requestRecordPermission(Activity activity) {
        // From API 23 the permission is asked at runtime and the answer is handled on the main
        // thread, where the dialog can be shown. Below API 23 true is emitted at once.
        return Observable.create(emitter -> {
            if (SystemUtils.getSdkVersion() >= 23) {
                PermissionUtils.requestPermissions(activity, Manifest.permission.RECORD_AUDIO)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(granted -> {
                            LogUtils.i(true, "FuncUtils", "XPermissionUtils:ask:" + granted);

                            if (!granted) {
                                showToast(activity.getString(R.string.activity_chat_no_record_permission));
                                new AlertDialog(activity, -2)
                                        .setMessage(activity.getString(R.string.activity_chat_no_record_permission))
                                        .setPositiveText(activity.getString(R.string.go_to_set))
                                        .setNegativeListener(Dialog::dismiss)
                                        .setPositiveListener(dialog -> {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + AppUtils.getPackageName(activity)));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                        })
                                        .show();
                            }
                            // On both the granted and the denied path the result is emitted and
                            // the stream completed, after any dialog has been shown.
                            emitter.onNext(granted);
                            emitter.onCompleted();
                        });
            } else {
                emitter.onNext(true);
                emitter.onCompleted();
            }
        });
    }

    /**
     * Works like requestRecordPermission, but both permissions are requested together and one
     * boolean covers them. On denial the toast always appears, but the dialog appears only while
     * BaseActivity.isResumed is true.
     */
    public static Observable<Boolean> requestRecordAndCameraPermission(BaseActivity activity) {
        return Observable.create(emitter -> {
            if (SystemUtils.getSdkVersion() >= 23) {
                PermissionUtils.requestPermissions(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(granted -> {
                            LogUtils.i(true, "FuncUtils", "XPermissionUtils:ask:" + granted);

                            if (!granted) {
                                showToast(activity.getString(R.string.activity_chat_no_record_permission) + "\n" + activity.getString(R.string.camera__permission_lose));
                                if (activity.isResumed) {
                                    new AlertDialog(activity, -2)
                                            .setMessage(activity.getString(R.string.activity_chat_no_record_permission) + "\n" + activity.getString(R.string.camera__permission_lose))
                                            .setPositiveText(activity.getString(R.string.go_to_set))
                                            .setNegativeListener(Dialog::dismiss)
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                intent.setData(Uri.parse("package:" + AppUtils.getPackageName(activity)));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);
                                            })
                                            .show();
                                }
                            }
                            emitter.onNext(granted);
                            emitter.onCompleted();
                        });
            } else {
                emitter.onNext(true);
                emitter.onCompleted();
            }
        });
    }

    /**
     * 安装APK
     * @param activity  activity
     * @param appUpdateBean AppUpdateBean
     */
    public static void installApk(Activity activity, AppUpdateBean appUpdateBean) {
        // Installs only when the file at this version's APK path exists and its MD5 matches
        // newApkMd5, compared case-insensitively. Failures show the install error text with a
        // suffix: -1 when the file is missing, and -2 when the hash differs, in which case the
        // file is also deleted.
        File file = new File(AppUpdateBean.getApkFilePath(activity, appUpdateBean.newVersion));
        if (file.exists() && file.isFile()) {
            String md5 = Md5Utils.getFileMd5(file);
            if (appUpdateBean.newApkMd5.equalsIgnoreCase(md5)) {
                // From API 26 the user must allow this app to install packages. Until that is
                // allowed, a dialog offers the app's settings page instead of installing.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (activity.getPackageManager().canRequestPackageInstalls()) {
                        AppUtils.installApk(activity, "com.galrarel.honeybot.honeybotapplication.fileProvider", new File(AppUpdateBean.getApkFilePath(activity, appUpdateBean.newVersion)));
                    } else {
                        showToast("请到设置里面把安装权限开启！-1");
                        // 弹窗引导用户到应用详情页开启安装权限
                        new AlertDialog(activity, -2)
                                .setMessage("请到设置里面把\"" + "安装应用未知来源" + "\"权限开启")
                                .setPositiveText(activity.getString(R.string.go_to_set))
                                .setNegativeListener(Dialog::dismiss)
                                .setPositiveListener(dialog -> {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + AppUtils.getPackageName(activity)));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                })
                                .show();
                    }
                } else {
                    // API 24 and 25 hand the file over through the app's FileProvider authority;
                    // older versions pass a plain path to the legacy installer.
                    if (Build.VERSION.SDK_INT >= 24) {        //1.如果当前Android系统版本是7.0及以上
                        AppUtils.installApk(activity, "com.galrarel.honeybot.honeybotapplication.fileProvider", new File(AppUpdateBean.getApkFilePath(activity, appUpdateBean.newVersion)));
                    } else {    //2.如果当前Android系统版本是7.0以前
                        AppUtils.installApkLegacy(activity, AppUpdateBean.getApkFilePath(activity, appUpdateBean.newVersion));
                    }
                }
            } else {
                showToast(activity.getString(R.string.install_error) + "-2");
                LogUtils.i(true, "FuncUtils", "-2:文件md5不一样,删除:" + file.delete());
            }
        } else {
            showToast(activity.getString(R.string.install_error) + "-1");
        }
    }

    public static void initToaster(Context context) {
        // Uses the application context, so the toast holds no reference to an activity that may be
        // destroyed.
        toaster = new PositionedToast(context.getApplicationContext(), 0);
    }

    public static void showToast(String message) {
        // Posting to the service's main handler lets callers on any thread show a toast. The
        // message is dropped without error when it is null, when initToaster has not run, or when
        // BgService.instance or its handler is null.
        if (toaster != null && message != null && BgService.instance != null && BgService.instance.mainHandler != null) {
            BgService.instance.mainHandler.post(() -> toaster.setText(message).show());
        }
    }

    /**
     * Opens this app's system details page in a new task, with the same intent the permission and
     * install dialogs build.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + AppUtils.getPackageName(activity)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean checkDefaultRobotSet(Context context) {
        // A uid of 0 or less means no robot is selected. A dialog says so, and false tells the
        // caller to stop.
        if (AppState.currentRobot.uid <= 0) {
            new AlertDialog(context, -1)
                    .setMessage(context.getString(R.string.activity_home_no_default_robot))
                    .setPositiveListener(Dialog::dismiss)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: no robot selected first, then robot offline. Each failure shows its own
     * dialog and returns false; only a selected robot that is online returns true.
     */
    public static boolean checkRobotOnline(Context context) {
        if (AppState.currentRobot.uid <= 0) {
            new AlertDialog(context, -1)
                    .setMessage(context.getString(R.string.activity_home_no_default_robot))
                    .setPositiveListener(Dialog::dismiss)
                    .show();
            return false;
        } else if (AppState.currentRobot.isOnline == false) {
            new AlertDialog(context, -1)
                    .setMessage(context.getString(R.string.activity_options_robot_offline))
                    .setPositiveListener(Dialog::dismiss)
                    .show();
            return false;
        } else {
            return true;
        }
    }
}
