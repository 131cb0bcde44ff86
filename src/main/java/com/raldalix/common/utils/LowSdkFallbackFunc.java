package com.raldalix.common.utils;

import rx.functions.Func1;

/**
 * Single stateless instance; call casts its input to Boolean and never returns, because
 * fallbackLowSdk always throws.
 */
final class LowSdkFallbackFunc implements Func1 {

    private static final LowSdkFallbackFunc instance = new LowSdkFallbackFunc();

    private LowSdkFallbackFunc() {

    }

    /**
     * 取单例模式==对象
     */
    public static Func1 getInstance() {
        return instance;
    }


    @Override
    public Object call(Object o) {
        return PermissionUtils.fallbackLowSdk((Boolean)o);
    }
}
