package com.raldalix.common.utils;

import android.app.Activity;
import android.os.Build;

import com.tbruyelle.rxpermissions.RxPermissions;

import b.d_2;

/**
 * 和权限相关的工具类
 */
public class PermissionUtils {

    /**
     * 请求权限
     */
    public static d_2<Boolean> requestPermission(Activity activity, String permission) {

        // Below API 23, false is passed to LowSdkRejectFunc, which throws, so the caller gets an
        // error instead of a value.
        return SystemUtils.getSdkInt() >= Build.VERSION_CODES.M ?
                new RxPermissions(activity).b(permission) :
                d_2.a(false).d(LowSdkRejectFunc.getInstance());
    }

    public static d_2<Boolean> requestPermissions(Activity activity, String...permissions) {
        return SystemUtils.getSdkInt() >= Build.VERSION_CODES.M ?
                new RxPermissions(activity).b(permissions) :
                d_2.a(false).d(LowSdkFallbackFunc.getInstance());
    }

    /**
     * Never returns; it always throws the same message as rejectLowSdk.
     */
    static Boolean fallbackLowSdk(Boolean event) {
        return throwLowSdkError(event);
    }

    private static Boolean throwLowSdkError(Boolean event) {
        throw new RuntimeException("the sdk is lower than 23....");
    }

    static Boolean rejectLowSdk(Boolean event) {
        throw new RuntimeException("the sdk is lower than 23....");
    }
}
