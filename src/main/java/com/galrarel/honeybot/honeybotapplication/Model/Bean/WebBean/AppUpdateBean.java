/*
 * Update-check response whose fields Gson fills from the JSON keys named in @SerializedName, plus
 * static helpers that locate the downloaded APK. getApkFilePath joins the public Downloads
 * directory, a slash and the file name from getNewApkDownloadName. The type field holds one of the
 * TYPE_ codes and starts at TYPE_NULL.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import android.content.Context;
import android.os.Environment;

import com.raldalix.common.utils.AppUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/***************
 *
 *  App更新实体
 */
public class AppUpdateBean {
    /**
     * The TYPE_ codes are per-instance final fields rather than static ones, and all of them are
     * negative.
     */
    @Expose(serialize = false, deserialize = false)
    public final int TYPE_NULL = -199;    //没有类型
    @Expose(serialize = false, deserialize = false)
    public final int TYPE_IS_EXIST = -1;   //APK以已经存在
    @Expose(serialize = false, deserialize = false)
    public final int TYPE_IS_NEED_TO_DOWN = -2;   //APK以已经存在且需要更新
    @Expose(serialize = false, deserialize = false)
    public final int TYPE_IS_DOWNING = -3;   //下载中
    @Expose(serialize = false, deserialize = false)
    public final int TYPE_IS_THE_NEWEST = -4;   //没有升级的代码版本




    // 更新状态 文本 为Y 则 代表有新版本
    @SerializedName("update")
    public String isNeedUpdateStr = null;

    // 新版本 例如：0.2.0
    @SerializedName("new_version")
    public String newVersion = null;

    //新的 原始的 apk文件下载地址
    @SerializedName("apk_url")
    public String newApkDownUrl = null;

    //新的 更新日志 "该版本升级了安全性，修复若干bug"

    @SerializedName("update_log")
    public String updateLog = null;

    //新的apk的md5
    @SerializedName("new_md5")
    public String newApkMd5 = null;

    //下载类型
    @Expose(serialize = false, deserialize = false)
    public int type = TYPE_NULL;

    public static String getApkFilePath(Context context, String version) {
        return getNewApkDownloadPath() + "/" + AppUpdateBean.getNewApkDownloadName(context, version);
    }


    /**
     * Package name and version are joined with no separator, so version "0.2.0" gives the package
     * name followed by 0.2.0.apk.
     */
    public static String getNewApkDownloadName(Context context, String version) {
        return AppUtils.getPackageName(context) + version + ".apk";
    }

    /**
     * Absolute path of the shared public directory named by getExternalStoragePublicDirectoryType,
     * which is Downloads.
     */
    private static String getNewApkDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(AppUpdateBean.getExternalStoragePublicDirectoryType()).getAbsolutePath();
    }

    public static String getExternalStoragePublicDirectoryType() {
        return Environment.DIRECTORY_DOWNLOADS;
    }


}
