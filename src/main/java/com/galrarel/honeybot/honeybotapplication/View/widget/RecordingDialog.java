/*
 * Wraps a Dialog that shows a recording indicator: a voice-level image and a hint line. The hint
 * switches between a slide-to-cancel message, a release-to-cancel warning and a countdown. Both
 * constructors inflate the same layout and load the hint strings once, and the second one also
 * sets a background. Callers open it with showRecording, feed levels through setVoiceLevel, switch
 * hints as the finger moves, and close it with dismiss.
 */
package com.galrarel.honeybot.honeybotapplication.View.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import recording.RecordingCallback;

import com.galrarel.honeybot.honeybotapplication.R;

public class RecordingDialog
{

    private Dialog dialog;
    private ImageView voiceLevelView;
    private TextView hintView;

    private String slideToCancelHint;
    private String releaseToCancelHint;
    private String timeLeftHint;
    private String secondUnit;

    private PopupWindow popupWindow = null;
    private int level = 0;
    private Context context = null;
    private RecordingCallback callback = null;

    /**
     * Only stores the number for getLevel. The image changes only through setVoiceLevel.
     */
    public void onLevelChanged(int level)
    {
        this.level = level;
    }

    public void onViewClicked(View v)
    {
    }

    public void onViewTouched(View v, int event)
    {
    }

    public boolean isShowing()
    {
        // Both constructors create the dialog, so it is set by the time this runs.
        return dialog.isShowing();
    }

    /**
     * The strings are read once at construction and reused by the hint methods.
     */
    private void loadHints(Context context)
    {
        slideToCancelHint = context.getString(R.string.dialog_recording_slide_to_cancel);
        releaseToCancelHint = context.getString(R.string.dialog_recording_losen_finger_to_cancel);
        timeLeftHint = context.getString(R.string.dialog_recording_time_left);
        secondUnit = context.getString(R.string.second);
    }

    /**
     * 构造函数
     * @param context
     */
    public RecordingDialog(Context context)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.Record_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        dialog.setContentView(view);
        hintView = (TextView) view.findViewById(R.id.text);
        voiceLevelView = (ImageView) view.findViewById(R.id.voice_level);

        loadHints(context);
    }

    /**
     * 构造函数--带背景
     * @param context
     * @param drawableId
     */
    public RecordingDialog(Context context, int drawableId)
    {
        this.context = context;
        // 实例化dialog,设置样式
        dialog = new Dialog(context, R.style.Record_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        dialog.setContentView(view); // 实例化dialog的布局
        LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
        background.setBackgroundResource(drawableId);
        // Removes dimming and blurring of the window behind, so only the supplied background
        // shows.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        hintView = (TextView) view.findViewById(R.id.text);
        voiceLevelView = (ImageView) view.findViewById(R.id.voice_level);

        loadHints(context);
    }

    /**
     * 显示录音对话框
     */
    public void showRecording()
    {
        // Opens the dialog only when it is hidden, so a repeated call does not reset the hint
        // text. The voice level is still reset to 1 on every call.
        if (dialog != null && !dialog.isShowing())
        {
            dialog.show();
            showSlideToCancel();
        }
        setVoiceLevel(1);
    }

    /**
     * set the recording icon according to voice level
     */
    public void setVoiceLevel(int level)
    {
        // Keeps the image level between 1 and 10: 0 becomes 1, 15 becomes 10 and 6 stays 6.
        if (level <= 1)
        {
            voiceLevelView.setImageLevel(1);
        }
        else if (level >= 10)
        {
            voiceLevelView.setImageLevel(10);
        }
        else
        {
            voiceLevelView.setImageLevel(level);
        }
        dialog.onContentChanged();
    }

    public int getLevel()
    {
        return level;
    }

    public void showTimeLeft(int seconds)
    {
        // Concatenates the pieces without adding spaces: the prefix, then the number (for example
        // 5), then the unit string.
        hintView.setText(timeLeftHint + seconds + secondUnit);
    }

    public void dismiss()
    {
        // The dialog and popup are closed only when the dialog is showing, but a set callback is
        // notified on every call, even when nothing was open.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
            if (popupWindow != null)
            {
                popupWindow.dismiss();
            }
        }
        if (callback != null)
            callback.onDismiss();
    }

    public void showSlideToCancel()
    {
        // The text changes only while the hint view is visible. A hidden hint keeps its previous
        // text.
        if (hintView.getVisibility() == View.VISIBLE)
        {
            hintView.setText(slideToCancelHint);
            hintView.setTextColor(Color.WHITE);
            hintView.setText(slideToCancelHint);
            hintView.setBackgroundResource(R.color.recordingDialog_normal_text_color);

        }
    }

    public void showReleaseToCancel()
    {
        if (hintView.getVisibility() == View.VISIBLE)
        {
            hintView.setText(releaseToCancelHint);
            // Level 11 is above the range that setVoiceLevel allows, so only this method shows it.
            // The next setVoiceLevel call brings back an image between 1 and 10.
            voiceLevelView.setImageLevel(11);
            hintView.setText(releaseToCancelHint);
            hintView.setBackgroundResource(R.color.recordingDialog_cancel_text_color);
        }
    }
}
