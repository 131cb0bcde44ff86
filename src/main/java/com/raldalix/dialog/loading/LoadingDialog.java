/*
 * Shows a loading dialog that the user cannot cancel, with an optional message and an optional
 * automatic close. showForSeconds sets the message and shows the dialog. It then cancels any close
 * still pending and, for a positive duration, schedules an RxJava delay that dismisses the dialog
 * on the main thread. dismiss cancels that pending close before closing. The private Dialog
 * subclass picks its width from whether the message is empty.
 */
package com.raldalix.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldalix.common.utils.DensityUtils;
import com.raldalix.dialog.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LoadingDialog {

    private LoadingView dialog;
    /**
     * This holds the pending automatic close; it is null or unsubscribed when none is scheduled.
     */
    private Subscription timer;

    private Context context;

    public LoadingDialog(Context context) {
        this.context = context;
        this.dialog = new LoadingView(context);
    }


    public void dismiss() {

        if (timer != null && !timer.isUnsubscribed()) {
            timer.unsubscribe();
            timer = null;
        }
        dialog.dismiss();
    }

    public void showMessage(String msg) {
        showForSeconds(msg, 0);
    }

    /**
     * A value of 0 or less leaves the dialog open until dismiss is called.
     */
    public void showForSeconds(String msg, int seconds) {
        if (msg != null && msg.length() > 0) {
            dialog.messageView.setVisibility(View.VISIBLE);
            dialog.messageView.setText(msg);
        } else {
            dialog.messageView.setVisibility(View.GONE);
            dialog.messageView.setText("");
        }
        // The text is set before show, so LoadingView.show can size the window from it.
        dialog.show();

        // An earlier show's pending delay is cancelled, so it cannot close this one early.
        if (timer != null && !timer.isUnsubscribed()) {
            timer.unsubscribe();
            timer = null;
        }
        // dismiss automatically after the given number of seconds
        if (seconds > 0) {
            // The delay emits off the main thread, and observeOn moves the dismiss back onto the
            // main thread, where views may be touched.
            timer = Observable.just(dialog).delay(seconds, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoadingView>() {
                        @Override
                        public void call(LoadingView loadingView) {
                            loadingView.dismiss();
                        }
                    });
        }
    }

    private class LoadingView extends Dialog {

        TextView messageView;

        LoadingView(Context context) {
            super(context, R.style.DialogLoading);
            setContentView(R.layout.com_raldalix_dialog_loading);

            // Neither the back key nor an outside tap closes it; only dismiss or the timer does.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            messageView = (TextView) findViewById(R.id.txt_msg);
        }

        @Override
        public void show() {

            if (getWindow() != null) {
                getWindow().setGravity(Gravity.CENTER);
                // An empty message gives a 100 dp wide box, and any text widens it to 120 dp.
                // DensityUtils converts the width to pixels.
                if (messageView.getText().length() <= 0) {
                    getWindow().setLayout(DensityUtils.dp2px(context, 100), WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    getWindow().setLayout(DensityUtils.dp2px(context, 120), WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }

            super.show();
        }
    }
}
