package com.raldalix.common.utils;

import android.content.Context;

import com.raldalix.common.utils.constant.MemoryUnit;

import java.util.Locale;

/**
 * dp/px conversion and byte-size helpers.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * bytes in the given unit, e.g. 3145728 in MB is 3.0.
     */
    public static double byteToUnit(long bytes, MemoryUnit unit) {
        return (double) bytes / unit.bytes;
    }

    /**
     * Human-readable size with two decimals in the largest unit that keeps the value at 1 or
     * more, e.g. 3584 gives "3.50KB" and 512 gives "512B".
     */
    public static String formatSize(long bytes) {
        if (bytes < MemoryUnit.KB.bytes) {
            return bytes + "B";
        }
        MemoryUnit unit = MemoryUnit.KB;
        if (bytes >= MemoryUnit.GB.bytes) unit = MemoryUnit.GB;
        else if (bytes >= MemoryUnit.MB.bytes) unit = MemoryUnit.MB;
        return String.format(Locale.US, "%.2f%s", byteToUnit(bytes, unit), unit.name());
    }
}
