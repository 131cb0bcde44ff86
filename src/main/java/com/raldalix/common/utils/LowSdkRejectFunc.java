package com.raldalix.common.utils;

import rx.functions.Func1;

/**
 * Single stateless instance; call casts its input to Boolean and always throws through rejectLowSdk.
 */
final class LowSdkRejectFunc implements Func1 {

    private static final LowSdkRejectFunc instance = new LowSdkRejectFunc();

    private LowSdkRejectFunc() {

    }

    /**
     * 取单例模式==对象
     */
    public static Func1 getInstance() {
        return instance;
    }


    @Override
    public Object call(Object o) {
        return PermissionUtils.rejectLowSdk((Boolean)o);
    }
}
