package com.raldalix.common.utils;

import android.app.Activity;

/**
 * Second name of DoubleBackUtils.confirmExit.
 */
public class BackPressUtils {

    public static void exitOnDoubleBack(Activity activity, String msg, long intervalMs, final Callback callback) {
        DoubleBackUtils.confirmExit(activity, msg, intervalMs, new DoubleBackUtils.DoubleBackListener() {
            @Override
            public void onFirstBack() {
                callback.onFirstPress();
            }

            @Override
            public void onExit() {
                callback.onExit();
            }
        });
    }

    public interface Callback {
        void onFirstPress();

        void onExit();
    }
}
