package com.raldalix.common.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * "Press back again to exit". Call from onBackPressed: a press more than intervalMs after the
 * previous one (or the first press) calls onFirstBack and shows msg when it is not empty; a
 * second press within intervalMs calls onExit.
 */
public class DoubleBackUtils {

    private static long lastPressTime = -1;

    public static void confirmExit(Activity activity, String msg, long intervalMs, DoubleBackListener listener) {
        long now = SystemClock.elapsedRealtime();
        if (lastPressTime >= 0 && now - lastPressTime <= intervalMs) {
            lastPressTime = -1;
            listener.onExit();
        } else {
            lastPressTime = now;
            if (!StringUtils.isEmpty(msg)) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
            listener.onFirstBack();
        }
    }

    public interface DoubleBackListener {
        void onFirstBack();

        void onExit();
    }
}
