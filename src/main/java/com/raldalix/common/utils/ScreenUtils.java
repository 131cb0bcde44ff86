/*
 * Reads screen size in pixels and dp, and forwards screen broadcasts to a ScreenStateListener.
 * registerScreenListener first removes any earlier receiver, then registers a new one on the
 * application context that maps screen on, screen off, user present and two close-system-dialogs
 * reasons to listener callbacks. unregisterScreenListener undoes this through the same application
 * context, so only one receiver is held in the static field at a time.
 */
package com.raldalix.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

/**
 * 和屏幕相关的工具类
 */
public class ScreenUtils {

    /**
     * Holds the registered receiver; registering again or unregisterScreenListener removes it.
     */
    private static BroadcastReceiver screenReceiver = null;
    /**
     * 得到屏幕的宽，以px为单位
     */
    public static int getScreenWidth(Context context) {
        // widthPixels reflects the current display metrics, so the value can change with
        // orientation.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * 注册屏幕广播监听器
     */
    public static void registerScreenListener(Context context, final ScreenStateListener listener) {
        // A null listener is ignored and any existing registration stays in place.
        if(listener != null) {
            // Removing the old receiver first keeps exactly one registration alive and avoids
            // leaking the earlier one.
            unregisterScreenListener(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case Intent.ACTION_SCREEN_ON:
                            listener.onScreenOn();
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            listener.onScreenOff();
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            listener.onUserPresent();
                            break;
                        case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                            // ACTION_CLOSE_SYSTEM_DIALOGS carries its cause in the "reason" extra;
                            // only "homekey" and "recentapps" are forwarded, and other reasons or
                            // a missing extra are ignored.
                            String reason = intent.getStringExtra("reason");
                            if (reason == null) break;
                            if (reason.equals("homekey")) {
                                listener.onHomeKey();
                            }else if (reason.equals("recentapps")) {
                                listener.onRecentApps();
                            }
                            break;
                    }
                }
            };

            // Registering on the application context ties the receiver to the process instead of
            // the passed Activity, and unregisterScreenListener must use that same context.
            context.getApplicationContext().registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * 屏幕广播监听器
     */
    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
        void onHomeKey();
        void onRecentApps();
    }

    /**
     * 得到屏幕的高，以px为单位
     */
    public static int getScreenHeight(Context context) {
        // heightPixels is taken from the same display metrics as the width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * 得到屏幕的宽，单位为dp
     */
    public static int getScreenWidthDp(Context context) {
        // The pixel width from getScreenWidth is converted with DensityUtils.px2dp.
        return DensityUtils.px2dp(context, getScreenWidth(context));
    }

    /**
     * Uses the application context to match the registration. Does nothing if nothing is
     * registered.
     */
    public static void unregisterScreenListener(Context context) {
        // Skips the framework call when nothing is registered; the field is cleared in either
        // case.
        if (screenReceiver != null)
            context.getApplicationContext().unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }
}
