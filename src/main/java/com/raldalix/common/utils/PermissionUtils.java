/*
 * Requests runtime permissions as an Observable<Boolean>. On API 23 and later the stream comes
 * from RxPermissions for the given activity. Below 23 it is a single false passed through a
 * mapping function that always throws, so subscribers get onError with "the sdk is lower than
 * 23...." and never see a value.
 */
package com.raldalix.common.utils;

import android.app.Activity;
import android.os.Build;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;

/**
 * 和权限相关的工具类
 */
public class PermissionUtils {

    /**
     * 请求权限
     */
    public static Observable<Boolean> requestPermission(Activity activity, String permission) {

        // The SDK level comes from SystemUtils.getSdkInt; Build.VERSION_CODES.M is 23.
        return SystemUtils.getSdkInt() >= Build.VERSION_CODES.M ?
                new RxPermissions(activity).b(permission) :
                Observable.just(false).map(LowSdkRejectFunc.getInstance());
    }

    public static Observable<Boolean> requestPermissions(Activity activity, String...permissions) {
        return SystemUtils.getSdkInt() >= Build.VERSION_CODES.M ?
                new RxPermissions(activity).b(permissions) :
                Observable.just(false).map(LowSdkFallbackFunc.getInstance());
    }

    static Boolean fallbackLowSdk(Boolean event) {
        // Never returns normally, because throwLowSdkError always throws.
        return throwLowSdkError(event);
    }

    private static Boolean throwLowSdkError(Boolean event) {
        throw new RuntimeException("the sdk is lower than 23....");
    }

    static Boolean rejectLowSdk(Boolean event) {
        throw new RuntimeException("the sdk is lower than 23....");
    }
}
