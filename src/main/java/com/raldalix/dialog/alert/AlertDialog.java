/*
 * Builds a centered alert dialog through chained setters that fill in and reveal the title,
 * message, icon and two buttons of a private Dialog subclass. The dialog is created in the
 * constructor, and every setter writes straight into its views, so they can be called in any order
 * before show. An icon state picks what the icon shows. Each time the dialog starts, a content
 * animation plays and the icon state either hides the icon or plays a success or error animation.
 * Tapping the icon area replays that animation.
 */
package com.raldalix.dialog.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalix.dialog.DialogCallback;
import com.raldalix.dialog.R;

public class AlertDialog {

    private String tag = "XAlertDialog";
    /**
     * -4 hides the icon, -3 shows the success animation, -2 the error animation, and -1 marks a
     * custom image from setIcon. It is read on every start and on every icon tap.
     */
    private int iconState = -4;
    private AlertDialogView dialogView;

    private boolean cancelable = true;
    private boolean outsideTouchable = true;
    private boolean keepOpen = false;

    public AlertDialog(Context context) {
        this(context, -4);
    }

    /**
     * This runs after AlertDialogView's constructor, so these window animations replace the
     * SimpleDialog_center ones set there.
     */
    public AlertDialog(Context context, int iconState) {
        this.dialogView = new AlertDialogView(context);
        this.iconState = iconState;
        if (dialogView.getWindow() != null) {
            dialogView.getWindow().setWindowAnimations(R.style.XAlertDialog);
        }
    }


    private final class AlertDialogView extends Dialog {

        ImageView iconView;
        TextView titleView, messageView, positiveButton, negativeButton;
        LinearLayout iconLayout;

        AlertDialogView(Context context) {
            super(context, R.style.SimpleDialog);
            setContentView(R.layout.com_raldalix_dialog_xalertdialog);

            setCancelable(true);
            setCanceledOnTouchOutside(true);
            if (getWindow() != null) {
                getWindow().setGravity(Gravity.CENTER);
                getWindow().setWindowAnimations(R.style.SimpleDialog_center);
                // The width is three quarters of the screen, rounded down by integer math: a 1080
                // px wide screen gives 1080 * 9 / 12 = 810 px.
                getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 9 / 12,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }

            iconView = (ImageView) findViewById(R.id.img_custom);
            titleView = (TextView) findViewById(R.id.txt_title);
            messageView = (TextView) findViewById(R.id.txt_content);
            positiveButton = (TextView) findViewById(R.id.txt_ok);
            negativeButton = (TextView) findViewById(R.id.txt_cancel);

            iconLayout = (LinearLayout) findViewById(R.id.layout_icon);

            // For -1, -4 and any unlisted state, the default label falls into case -4 and the tap
            // does nothing.
            iconLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (iconState) {
                        default:
                        case -4:{
                            break;
                        }
                        case -3: {
                            showSuccessIcon();
                            break;
                        }
                        case -2: {
                            showErrorIcon();
                            break;
                        }
                    }
                }
            });
        }

        /**
         * This runs on every show, so the content slide-in and the icon animation replay each time
         * the dialog reappears.
         */
        @Override
        protected void onStart() {

            if (getWindow() != null) {
                AnimationSet animation = (AnimationSet) AnimationUtils
                        .loadAnimation(getContext(), R.anim.xdialog_in);
                getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(animation);
            }

            // A custom icon (-1) and unknown states reach default and leave the icon as it was
            // set.
            switch (iconState) {
                case -4: {
                    dialogView.iconView.setVisibility(View.GONE);
                    break;
                }
                case -3: {
                    showSuccessIcon();
                    break;
                }
                case -2: {
                    showErrorIcon();
                    break;
                }
                default: {
                    break;
                }
            }

        }
    }


    private void showErrorIcon() {
        dialogView.iconView.setImageResource(R.drawable.xdialog_error);
        // The icon stretches to 1.5 times its width about its horizontal center and top edge, with
        // its height unchanged. One reverse repeat brings it back, so the shake lasts 2 × 250 ms.
        ScaleAnimation error = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        error.setRepeatCount(1);
        error.setRepeatMode(Animation.REVERSE);
        error.setFillAfter(true);
        error.setDuration(250L);
        dialogView.iconView.startAnimation(error);
    }

    private void showSuccessIcon() {
        dialogView.iconView.setImageResource(R.drawable.xdialog_success);
        // The icon makes one full turn about its center over 500 ms. Fill-after holds the final
        // frame.
        RotateAnimation success = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        success.setDuration(500L);
        success.setFillAfter(true);
        dialogView.iconView.startAnimation(success);
    }

    /**
     * Setting the state to -1 stops onStart from hiding or replacing this image. A height of 0 or
     * less makes the icon row wrap its content.
     */
    public AlertDialog setIcon(int resId, int height) {
        iconState = -1;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogView.iconLayout.getLayoutParams();
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        dialogView.iconLayout.setLayoutParams(params);
        dialogView.iconView.setVisibility(View.VISIBLE);
        dialogView.iconView.setImageResource(resId);
        return this;
    }

    /**
     * A null listener leaves the button untouched. A click only calls the listener with the dialog
     * and does not close it, so the listener must dismiss it if needed.
     */
    public AlertDialog setPositiveListener(final DialogCallback listener) {
        if (listener != null) {
            dialogView.positiveButton.setVisibility(View.VISIBLE);
            dialogView.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialog(dialogView);
                }
            });
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        dialogView.titleView.setVisibility(View.VISIBLE);
        dialogView.titleView.setText(title);
        return this;
    }

    /**
     * The value goes straight to the underlying Dialog, which its constructor made cancelable.
     */
    public AlertDialog setCancelable(boolean cancelable) {
        dialogView.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setOnConfirmListener(DialogCallback listener) {
        return setPositiveListener(listener);
    }

    public AlertDialog setContent(String message) {
        return setMessage(message);
    }

    /**
     * A DialogCallback under the name some callers use.
     */
    public abstract static class OnButtonClickListener implements DialogCallback {
        public abstract void onClick(Dialog dialog);

        /**
         * This forwards to onClick, so subclasses implement only that method.
         */
        @Override
        public void onDialog(Dialog dialog) {
            onClick(dialog);
        }
    }

    public void show() {
        dialogView.show();
    }

    /**
     * This works like the positive listener: null is ignored, and a click does not close the
     * dialog by itself.
     */
    public AlertDialog setNegativeListener(final DialogCallback listener) {
        if (listener != null) {
            dialogView.negativeButton.setVisibility(View.VISIBLE);
            dialogView.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialog(dialogView);
                }
            });
        }
        return this;
    }

    public AlertDialog setMessage(String message) {
        dialogView.messageView.setVisibility(View.VISIBLE);
        dialogView.messageView.setText(message);
        return this;
    }

    public AlertDialog setCancelableOnTouchOutside(boolean cancelable) {
        dialogView.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void dismiss() {
        dialogView.dismiss();
    }


    /**
     * Setting the text also shows the button, even when no listener is attached.
     */
    public AlertDialog setPositiveText(String text) {
        dialogView.positiveButton.setVisibility(View.VISIBLE);
        dialogView.positiveButton.setText(text);
        return this;
    }

    public AlertDialog setNegativeText(String text) {
        dialogView.negativeButton.setVisibility(View.VISIBLE);
        dialogView.negativeButton.setText(text);
        return this;
    }
}
