/*
 * Builds Intents for launching an installed package and for opening an APK file for installation.
 */
package com.raldalix.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 和意图相关的工具类
 */
public class IntentUtils {

    public static Intent getLaunchIntent(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        // PackageManager returns null when the package is missing or has no launcher activity.
        return packageManager.getLaunchIntentForPackage(pkgName);
    }

    public static Intent getInstallApkIntent(File file) {
        if (file == null) {
            return null;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        String type;
        //API 23以下直接使用apk的MIME类型，否则按扩展名查询
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            type = "application/vnd.android.package-archive";
        }else {
            // From API 23 the type is looked up from the file's extension, so a file without a
            // known extension gives a null type.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(file));
        }

        installIntent.setDataAndType(Uri.fromFile(file), type);
        // NEW_TASK allows the intent to be started from a non-Activity context.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return installIntent;
    }
}
