/*
 * Helpers for chat rows that size a voice bubble from its duration, toggle an unread marker and
 * format a message time relative to today. Each of the four layout methods takes the view's
 * RelativeLayout params, adds one position rule and sets the width from getVoiceBubbleWidth along
 * with the seconds label. It then reassigns the params so the change takes effect. On any
 * exception they fall back to the 5-second width and the label "!''". The views passed in must
 * carry RelativeLayout.LayoutParams, because that cast runs before the try.
 */
package com.galrarel.honeybot.honeybotapplication.View.recyclerView.items;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.ScreenUtils;
import com.galrarel.honeybot.honeybotapplication.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.util.Calendar;
import java.util.Date;

public class ChatMessageUtils {

    /**
     * Splits the usable width into eighths and maps the duration to a level from 3 to 8. With a
     * 360 dp screen each eighth is (360-140)/8 = 27 dp, so 1s gives 81, 2s 108, 3s 135, 4s 162,
     * 5-6s 189 and 7s or more 216 dp. Zero or negative seconds reach the switch default and get
     * level 8.
     */
    private static int getVoiceBubbleWidth(int second, Context context) {
        // Initial value 4 serves case 2, which assigns nothing.
        int level = 4;
        //屏幕宽度去掉两侧留白后分成8份
        int eachWidth = (ScreenUtils.getScreenWidthDp(context) - 140) / 8;

        if (second <= 4) {
            switch (second) {
                case 1:
                    level = 3;
                    break;
                case 2:
                    break;
                case 3:
                    level = 5;
                    break;
                case 4:
                    level = 6;
                    break;
                default:
                    level = 8;
                    break;
            }
        } else {
            level = second < 7 ? 7 : 8;
        }
        // The dp total is converted to pixels for LayoutParams.width.
        return DensityUtils.dpToPx(context, level * eachWidth);
    }
    /**
     * 格式化消息时间
     * @param msgTimeValue 消息时间值
     * @param context 用于读取字符串资源
     * @return 格式化后的消息时间
     */
    public static String formatMessageTime(long msgTimeValue, Context context){

        // Calendar.getInstance uses the default time zone, so "today" is judged in local time.
        Date msgTime = new Date(msgTimeValue);
        Date now = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int nowYear = calendar.get(Calendar.YEAR);
        //这里在格式化时，需要+1，返回的值是0-11
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(msgTime);
        int msgYear = calendar.get(Calendar.YEAR);
        //这里在格式化时，需要+1，返回的值是0-11
        int msgMonth = calendar.get(Calendar.MONTH) + 1;
        int msgDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The hour is 0-23 while AM/PM is appended too, so 2:05 in the afternoon prints "14:05
        // PM".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);

        if(msgYear == nowYear && msgMonth == nowMonth && msgDay == nowDay){
            //如果是当日
            return String.format("%02d", hour) + ":" + String.format("%02d", minute) + " "  + (amPm == 0 ? "AM" : "PM");
        }else if(msgYear == nowYear && msgMonth == nowMonth && msgDay == (nowDay-1)){
            //如果是前一天
            return context.getString(R.string.yesterday) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + " "   + (amPm == 0 ? "AM" : "PM");
        }else{
            //如果是跟之前的某一天
            return msgYear + " " + msgMonth + "." + msgDay + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
        }
    }

    /**
     * addRule only adds, so a RIGHT_OF rule set earlier on the same params stays in place
     * alongside LEFT_OF.
     */
    public static void layoutVoiceLeftOfWithSeconds(View layoutVoice, TextView txtVoiceSeconds, int idTo, int length, Context context) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutVoice.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, idTo);

        try {
            params.width = getVoiceBubbleWidth(length, context);
            txtVoiceSeconds.setText(length + "''");
        } catch (Exception ex) {
            params.width = getVoiceBubbleWidth(5, context);
            txtVoiceSeconds.setText("!''");
        }
        // Reassigning the params makes the view request a layout with the new width.
        layoutVoice.setLayoutParams(params);
    }

    /**
     * Places the voice bubble right of view idTo, with width and label taken from a length in
     * seconds. On any exception it falls back to the 5-second width and shows "!''".
     */
    public static void layoutVoiceRightOfWithSeconds(View layoutVoice, TextView txtVoiceSeconds, int idTo, int length, Context context) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutVoice.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, idTo);

        try {
            params.width = getVoiceBubbleWidth(length, context);
            txtVoiceSeconds.setText(length + "''");
        } catch (Exception ex) {
            params.width = getVoiceBubbleWidth(5, context);
            txtVoiceSeconds.setText("!''");
        }
        layoutVoice.setLayoutParams(params);
    }

    /**
     * The length comes from the message's voice body; any other body type throws
     * ClassCastException and gets the fallback width and label.
     */
    public static void layoutVoiceRightOf(View layoutVoice, TextView txtVoiceSeconds, int idTo, EMMessage message, Context context) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutVoice.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, idTo);

        try {
            EMVoiceMessageBody body = (EMVoiceMessageBody)message.getBody();
            params.width = getVoiceBubbleWidth(body.getLength(), context);
            txtVoiceSeconds.setText(body.getLength() + "''");
        } catch (Exception ex) {
            params.width = getVoiceBubbleWidth(5, context);
            txtVoiceSeconds.setText("!''");
        }

        layoutVoice.setLayoutParams(params);
    }

    /**
     * Clears the right-hand drawable once the message is listened, else shows resId at its
     * intrinsic size. An exception also shows the icon, so a failed check reads as unread.
     */
    public static void setVoiceUnreadIcon(EMMessage message, TextView txtUnread, Context context, int resId) {
        try {
            if (message.isListened()) {
                txtUnread.setCompoundDrawables(null, null, null, null);
            } else {
                txtUnread.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(resId), null);
            }
        } catch (Exception ex) {
            txtUnread.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(resId), null);
        }
    }

    /**
     * Mirror of layoutVoiceRightOf, anchoring the bubble LEFT_OF idTo.
     */
    public static void layoutVoiceLeftOf(View layoutVoice, TextView txtVoiceSeconds, int idTo, EMMessage message, Context context) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layoutVoice.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, idTo);

        try {
            EMVoiceMessageBody body = (EMVoiceMessageBody)message.getBody();
            params.width = getVoiceBubbleWidth(body.getLength(), context);
            txtVoiceSeconds.setText(body.getLength() + "''");
        } catch (Exception ex) {
            params.width = getVoiceBubbleWidth(5, context);
            txtVoiceSeconds.setText("!''");
        }

        layoutVoice.setLayoutParams(params);
    }
}
