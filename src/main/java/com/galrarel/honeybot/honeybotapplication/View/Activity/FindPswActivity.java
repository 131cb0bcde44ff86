/*
 * Lets a user set a new password for an eleven-digit phone number. Clicks on the back arrow, the
 * get-code button and the OK button all go through one listener, which either closes the page or
 * calls one of two request methods. Each method first checks the text fields and shows an alert
 * only while the page is resumed. It then wraps its web call between onError and onDisconnected,
 * runs the call on the io scheduler and handles the result on the main thread. A successful reset
 * closes the page once its dialog is dismissed.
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
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//找回密码
public class FindPswActivity extends BaseActivity {

    /**
     * Both request methods read these fields fresh on every click. They are assigned only when the
     * layout is set, and without a layout no click listener exists to reach them.
     */
    private EditText etPhoneNum, etVerify, etPsw, etAgainPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set while this process has not been through the entry screen, so this page closes at once without a layout;
        // the fields below then stay null.
        if(AppState.needsEntryScreen){
            finish();
        }else {
            setContentView(R.layout.activity_find_psw);

            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);

            findViewById(R.id.btn_get_verify).setOnClickListener(clickListener);
            findViewById(R.id.btn_ok).setOnClickListener(clickListener);

            etPsw = (EditText) findViewById(R.id.et_psw);
            etAgainPsw = (EditText) findViewById(R.id.et_again_psw);
            etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
            etVerify = (EditText) findViewById(R.id.et_verify);
        }
    }

    /**
     * One listener serves all three views; any other id falls through and does nothing.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.btn_get_verify:
                requestVerifyCode((Button) v);
                break;
            case R.id.btn_ok:
                submitNewPassword();
                break;
        }
    };
    //获取验证码
    private void requestVerifyCode(Button view) {
        String phone_number = etPhoneNum.getText().toString();
        // The pattern accepts exactly eleven digits. Ten or twelve digits, or any space or plus
        // sign, fail, and an empty string is caught before matching.
        if (phone_number.length() == 0 || !RegexUtils.matches("^(\\d{11})$", phone_number)) {
            // When the page is not resumed, the alert is skipped and the click does nothing
            // visible.
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_phone_ok))
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            return;
        }

        //保持按钮直至倒计时返回
        view.setEnabled(false);

        // Every path that ends the request must call onDisconnected to balance this call.
        onError();

        // bindUntilEvent ends the subscription when the activity is destroyed, so no callback
        // touches views afterward. Results arrive on the main thread, where the button may be
        // changed.
        WebApi.getPhoneVerificationCode(phone_number)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rt -> {
                    onDisconnected();
                    // rt is a boxed Boolean, so the null check comes before unboxing; only true
                    // starts the countdown.
                    if (rt != null && rt) {
                        // The button stays disabled and shows each value the countdown emits; only
                        // completion restores its label and enables it again.
                        AnimationRx.countdown(60)
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(i -> {
                                    view.setText(String.valueOf(i));
                                }, e -> {
                                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-001");
                                    LogUtils.e(logEnabled, localClassName, ":-001:" + e.getMessage());
                                }, () -> {
                                    view.setEnabled(true);
                                    view.setText(getString(R.string.activity_find_psw_get_verify_txt));
                                });
                    } else {
                        // The suffixes :-001, :-002 and :-0 show in the toast and the log which
                        // path failed.
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-002");
                        view.setEnabled(true);
                    }
                }, e -> {
                    // A thrown error also balances the earlier onError call and re-enables the
                    // button so the user can ask again.
                    onDisconnected();
                    view.setEnabled(true);
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                    LogUtils.e(logEnabled, localClassName, ":-0:" + e.getMessage());
                });

    }

    //提交验证码和新密码,成功后关闭页面
    private void submitNewPassword() {
        String phone_number = etPhoneNum.getText().toString();
        if (phone_number.length() == 0 || !RegexUtils.matches("^(\\d{11})$", phone_number)) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_phone_ok))
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            return;
        }
        // The code is only checked for emptiness; no format rule applies to it.
        String verify = etVerify.getText().toString();
        if (verify.length() == 0) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_find_psw_please_input_verification_code))
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            return;
        }
        String password = etPsw.getText().toString();
        String password2 = etAgainPsw.getText().toString();
        if (password.length() == 0 || password2.length() == 0) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_input_psw))
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            return;
        }
        // Both entries are known to be non-empty here, so this alert covers only a real mismatch.
        if (!password.equals(password2)) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_change_psw_is_not_same))
                        .setPositiveListener(Dialog::dismiss)
                        .show();
            return;
        }

        // Both result callbacks below call onDisconnected first to balance this call.
        onError();
        WebApi.findPassword(phone_number, verify, password)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rt -> {
                    onDisconnected();
                    if (rt != null && rt) {
                        // The page closes only from the success dialog's button, so if the page is
                        // not resumed it stays open.
                        if (isResumed)
                            new AlertDialog(this, -3)
                                    .setMessage(getString(R.string.success))
                                    .setPositiveListener(dialog -> {
                                        dialog.dismiss();
                                        finish();
                                    }).show();
                    } else {
                        // A false or null result gives :-1, and a thrown error gives :-2.
                        FuncUtils.showToast(getString(R.string.fail) + ":-1");
                        LogUtils.e(logEnabled, localClassName, ":-1:");
                    }
                }, e -> {
                    onDisconnected();
                    FuncUtils.showToast(getString(R.string.fail) + ":-2");
                    LogUtils.e(logEnabled, localClassName, ":-2:" + e.getMessage());
                });

    }
}
