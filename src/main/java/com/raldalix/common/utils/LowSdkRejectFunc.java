package com.raldalix.common.utils;

/**
 * Single stateless instance; a casts its input to Boolean and always throws through rejectLowSdk.
 */
final class LowSdkRejectFunc implements b.c.e {

    private static final LowSdkRejectFunc instance = new LowSdkRejectFunc();

    private LowSdkRejectFunc() {

    }

    /**
     * 取单例模式==对象
     */
    public static b.c.e getInstance() {
        return instance;
    }


    @Override
    public Object a(Object o) {
        return PermissionUtils.rejectLowSdk((Boolean)o);
    }
}
