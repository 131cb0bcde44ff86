package com.raldalix.common.utils;

/**
 * Single stateless instance; a casts its input to Boolean and never returns, because
 * fallbackLowSdk always throws.
 */
final class LowSdkFallbackFunc implements b.c.e {

    private static final LowSdkFallbackFunc instance = new LowSdkFallbackFunc();

    private LowSdkFallbackFunc() {

    }

    /**
     * 取单例模式==对象
     */
    public static b.c.e getInstance() {
        return instance;
    }


    @Override
    public Object a(Object o) {
        return PermissionUtils.fallbackLowSdk((Boolean)o);
    }
}
