/*
 * Holds layout sizes as shared static fields, with defaults for a 750-pixel width; adaptScreen
 * overwrites them from the activity's display width.
 */
package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕常量
 */

public class ScreenConfig {

    //屏幕像素宽度
    public static int screenWidth = 750;

    //页面左右边距
    public static int margin = 22;

    //按键宽度
    public static int columnWidth = 70;

    //按键高度
    public static int rowHeight = 38;

    public static void adaptScreen(Activity activity) {
        //屏幕信息适配
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenConfig.screenWidth = dm.widthPixels;
        // The margin is 11/375 of the width, which is 22 at 750. At 1080 pixels the margin is 31
        // after integer division, the content width is 1018, and rowHeight becomes (1018-350)/10 =
        // 66.
        ScreenConfig.margin = ScreenConfig.screenWidth * 11 / 375;
        int contentWidth = ScreenConfig.screenWidth - 2 * ScreenConfig.margin;
        if (ScreenConfig.screenWidth > 750) {
            ScreenConfig.rowHeight = (contentWidth - ScreenConfig.columnWidth * 5) / 10;
        } else if (ScreenConfig.screenWidth < 750) {
            ScreenConfig.columnWidth = contentWidth / 10 + 3;
        }
    }

}
