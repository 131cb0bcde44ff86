/*
 * Collects the old password and the new one typed twice, checks them on the device, and only then
 * asks AccountManager.changePassword to make the change. The back arrow and the confirm button
 * share clickListener, which routes the confirm tap to submitPasswordChange. The request runs on
 * the io scheduler, its result is handled on the main thread, and bindUntilEvent drops the
 * subscription when the activity is destroyed. Every outcome is reported through an AlertDialog or
 * a toast, and dialogs are shown only while isResumed is true.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePswActivity extends BaseActivity {

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.btn_mark_sure:
                submitPasswordChange();
                break;
            default:
                break;
        }
    };

    /**
     * Checks run in a fixed order. Any empty field stops with one dialog, and a mismatch between
     * the two new entries stops with another, so only a matching pair reaches the server. For
     * example, old "a", new "b" and again "c" show the not-same message and send nothing.
     */
    private void submitPasswordChange() {
        final String oldPsw = ((EditText) findViewById(R.id.et_original_psw)).getText().toString();
        final String newPsw = ((EditText) findViewById(R.id.et_new_psw)).getText().toString();
        final String againNewPsw = ((EditText) findViewById(R.id.et_new_psw_again)).getText().toString();
        if (oldPsw.length() == 0 || newPsw.length() == 0 || againNewPsw.length() == 0) {
            if (isResumed)
                new AlertDialog(this, -1).setMessage(getString(R.string.activity_change_psw_psw_is_null)).setPositiveListener(Dialog::dismiss).show();
            return;
        }
        if (newPsw.equals(againNewPsw)) {
            // onError() is called right before the request, and each of the two callbacks below
            // begins with onDisconnected().
            onError();
            AccountManager.changePassword(oldPsw, newPsw)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        onDisconnected();
                        // A null result counts as a failure, the same as false, so the unboxing
                        // that follows never sees null.
                        if (aBoolean != null && aBoolean) {
                            // The activity finishes only through this dialog's button. If the
                            // activity is not resumed when the result arrives, no dialog appears
                            // and the screen stays open.
                            if (isResumed)
                                new AlertDialog(this, -3).setMessage(getString(R.string.success)).setPositiveListener((dialog) -> {
                                    dialog.dismiss();
                                    finish();
                                }).show();
                            return;
                        }
                        if (isResumed)
                            new AlertDialog(this, -1).setMessage(getString(R.string.activity_change_psw_makesure_old_psw)).setPositiveListener(Dialog::dismiss).show();
                    }, throwable -> {
                        onDisconnected();
                        // The ":-1" suffix marks this thrown-error path in both the toast and the
                        // log.
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                        LogUtils.e(logEnabled, localClassName, ":-1:" + throwable.getMessage());
                    });
        } else {
            if (isResumed)
                new AlertDialog(this, -1).setMessage(getString(R.string.activity_change_psw_is_not_same)).setPositiveListener(Dialog::dismiss).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before inflating its layout, so
        // no listener is attached.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_change_psw);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            findViewById(R.id.btn_mark_sure).setOnClickListener(clickListener);
        }
    }
}
