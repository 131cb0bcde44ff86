/*
 * Registers a new account from a phone number, a verification code and a password. The get-code
 * button goes to requestVerifyCode, which checks the number, asks WebApi for a code and then runs
 * a countdown started from 60 on the button. The ok button goes to submitRegistration, which
 * checks the fields, calls WebApi.register and reacts to its integer result. Both web calls run on
 * an io thread, report on the main thread and are dropped when the activity is destroyed. The
 * three input fields are looked up in onCreate, which both flows depend on.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldalix.common.animation.AnimationRx;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.RegexUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity  extends BaseActivity{
    private EditText passwordInput, phoneInput, verifyCodeInput;

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;

            // The clicked button is passed in so requestVerifyCode can disable it and write the
            // countdown into its text.
            case R.id.btn_get_verify:
                requestVerifyCode((Button) v);
                break;

            case R.id.btn_ok:
                submitRegistration();
                break;
        }
    };

    private void requestVerifyCode(Button btn) {

        String phoneStr = phoneInput.getText().toString();

        // A valid number is exactly eleven digits and nothing else. A ten-digit entry, or one with
        // a leading plus sign, gets the phone message and no request is made. The pattern already
        // rejects an empty string, so the length check gives the same answer.
        if (phoneStr.length() == 0 || !RegexUtils.matches("^(\\d{11})$", phoneStr)) {
            if (!isResumed) return;
            AlertDialog dialog = new AlertDialog(this, -1);
            dialog.setMessage(getString(R.string.activity_login_phone_ok))
                    .setPositiveListener(Dialog::dismiss).show();
        } else {
            // The button stays disabled until the request fails, returns null or false, or the
            // countdown completes.
            btn.setEnabled(false);

            onError();

            WebApi.getPhoneVerificationCode(phoneStr).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onDisconnected();

                        // Only a true result starts the countdown; null or false just re-enables
                        // the button so the user can ask again.
                        if (result == null || !result)
                            btn.setEnabled(true);
                        else
                            AnimationRx.countdown(60).compose(bindUntilEvent(ActivityEvent.DESTROY))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(cd -> btn.setText(String.valueOf(cd)),
                                            thr -> {
                                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                                                LogUtils.e(logEnabled, localClassName, "-0:" + thr.getMessage());
                                            }, () -> {
                                                btn.setEnabled(true);

                                                btn.setText(getString(R.string.activity_find_psw_get_verify_txt));
                                            });
                    }, thr -> {
                        // A failed request re-enables the button and uses the -1 tag, which tells
                        // it apart from the -0 countdown error in toasts and logs.
                        btn.setEnabled(true);
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                        LogUtils.e(logEnabled, localClassName, "-1:" + thr.getMessage());
                        onDisconnected();
                    });
        }
    }

    /**
     * Validates the form and registers. Checks run in the order phone,
     * code, password, and the first one that fails shows its message and stops.
     */
    private void submitRegistration() {
        String phoneStr = phoneInput.getText().toString();

        // Same eleven-digit rule as requestVerifyCode; the code and password only need to be
        // non-empty, with no length or format check.
        if (phoneStr.length() == 0 || !RegexUtils.matches("^(\\d{11})$", phoneStr)) {
            if (!isResumed) return;
            AlertDialog dialog = new AlertDialog(this, -1);
            dialog.setMessage(getString(R.string.activity_login_phone_ok))
                    .setPositiveListener(Dialog::dismiss).show();

            return;
        }

        String codeStr = verifyCodeInput.getText().toString();
        if (codeStr.length() == 0) {
            if (!isResumed) return;
            AlertDialog dialog = new AlertDialog(this, -1);
            dialog.setMessage(getString(R.string.activity_find_psw_please_input_verification_code))
                    .setPositiveListener(Dialog::dismiss).show();

            return;
        }

        String pswStr = passwordInput.getText().toString();
        if (pswStr.length() == 0) {
            if (!isResumed) return;
            AlertDialog dialog = new AlertDialog(this, -1);
            dialog.setMessage(getString(R.string.activity_login_input_psw))
                    .setPositiveListener(Dialog::dismiss).show();

            return;
        }

        // onError here is matched by onDisconnected in both the result handler and the error
        // handler below.
        onError();

        WebApi.register(phoneStr, codeStr, pswStr)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    onDisconnected();

                    // A null result shows the fail toast with the -2 tag; non-null codes are
                    // handled by value.
                    if (resultCode != null) {
                        switch (resultCode) {
                            // Code 0 shows the activity_register_this_phone_is_register message.
                            case 0:
                                if (!isResumed) return;
                                AlertDialog fDlg = new AlertDialog(this, -2);
                                fDlg.setMessage(getString(R.string.activity_register_this_phone_is_register))
                                        .setPositiveListener(Dialog::dismiss).show();
                                break;

                            // Code 1 is the success path: behavior is reported, the success
                            // dialog's button also finishes the activity, and the first-open flag
                            // is set both in AppState and in preferences under SP_FIRST_OPEN_APP.
                            // These steps run even when the activity is not resumed; only the
                            // dialog is skipped.
                            case 1:
                                AccountManager.reportApkBehavior(this, "ACCOUNT_LOGIN_OUT", "IN");
                                if (isResumed) {
                                    AlertDialog sDlg = new AlertDialog(this, -3);
                                    sDlg.setMessage(getString(R.string.success))
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                                finish();
                                            }).show();
                                }

                                FuncUtils.showToast(getString(R.string.success));
                                AppState.firstOpenApp = true;
                                SpUtils.getInstance().putBoolean("SP_FIRST_OPEN_APP", true);
                                break;

                            // Code 404 shows the code-error message. Any other code appears in the
                            // fail toast; for example, 500 gives the fail text followed by ":500".
                            case 404:
                                if (!isResumed) return;
                                AlertDialog nfDlg = new AlertDialog(this, -2);
                                nfDlg.setMessage(getString(R.string.activity_register_code_error))
                                        .setPositiveListener(Dialog::dismiss).show();

                                break;

                            default:
                                FuncUtils.showToast(getString(R.string.fail) + ":" + String.valueOf(resultCode));
                                break;
                        }
                    } else {
                        FuncUtils.showToast(getString(R.string.fail) + ":-2");
                    }
                }, thr -> {
                    onDisconnected();

                    // Request errors use the -3 tag, so the tags -0 to -3 show where a failure
                    // came from.
                    FuncUtils.showToast(getString(R.string.fail) + ":-3");
                    LogUtils.e(logEnabled, localClassName, "-3:" + thr.getMessage());
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves the three input fields null and attaches no
        // listeners, so neither flow can run on this instance.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }

        setContentView(R.layout.activity_register);

        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_get_verify).setOnClickListener(clickListener);
        findViewById(R.id.btn_ok).setOnClickListener(clickListener);

        // These lookups must stay after setContentView; both flows read the fields without null
        // checks.
        passwordInput = (EditText) findViewById(R.id.et_psw);
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        verifyCodeInput = (EditText) findViewById(R.id.et_verify);
    }

}
