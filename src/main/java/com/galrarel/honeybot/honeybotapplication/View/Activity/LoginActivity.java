/*
 * Collects a phone number and password, checks them locally, then runs an asynchronous login
 * through AccountManager and reacts to the integer result code it emits. All three clickable views
 * share one listener, which either starts the login or opens the register or password-recovery
 * screen. The account is saved to SpUtils before the request is sent. onCreate later fills both
 * inputs from the stored account and password keys. Result dialogs appear only while isResumed is
 * true, and the subscription is tied to the activity's destroy event.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CS_Proto.Cs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldalix.common.utils.DoubleBackUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.RegexUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText passwordInput;

    /**
     * Dispatches on view id for the three views wired in onCreate; any other id falls through and
     * nothing happens.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.txt_forget:
                startActivity(new Intent(this, FindPswActivity.class));
                break;
        }
    };

    /**
     * Checks, in order, that an account is present, that it has the 11-digit format and that a
     * password is present, stopping at the first failure; only input that passes all three reaches
     * the network call.
     */
    private void attemptLogin() {
        //检查输入
        String account = phoneInput.getText().toString();
        if (account.length() == 0) {
            // When isResumed is false the dialog is skipped but the method still returns, so
            // invalid input never starts a login.
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_input_account)).setPositiveListener(dialog -> {
                            dialog.dismiss();
                        }).show();
            return;
        }
        // The pattern accepts exactly eleven digits and nothing else, so "1380013800" (ten
        // digits), or a value with a leading "+" or spaces, is rejected.
        if (!RegexUtils.matches("^(\\d{11})$", account)) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_phone_ok)).setPositiveListener(dialog -> {
                    dialog.dismiss();
                }).show();
            return;
        }
        String psw = passwordInput.getText().toString();
        if (psw.length() == 0) {
            if (isResumed)
                new AlertDialog(this, -1)
                        .setMessage(getString(R.string.activity_login_input_psw)).setPositiveListener(dialog -> {
                    dialog.dismiss();
                }).show();
            return;
        }
        // onError runs before the request starts, and onDisconnected runs first in both the result
        // and error callbacks, so each attempt pairs one call with the other.
        onError();
        // The account is stored before the outcome is known, so even a failed attempt fills in
        // this number next time.
        SpUtils.getInstance().putString("SP_ACCOUNT", account);
        // The request runs on the io scheduler and results arrive on the main thread, where
        // dialogs can be built. bindUntilEvent(DESTROY) unsubscribes once the activity is
        // destroyed, so no callback touches a dead activity.
        AccountManager.login(account, psw, Cs.PB_MLoginReq.EAccountPswType.E_Login_MobilePsw).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    onDisconnected();
                    if (ret != null) {
                        switch (ret) {
                            case 103: {
                                if (isResumed)
                                    new AlertDialog(this, -2)
                                            .setMessage(getString(R.string.activity_login_unknow_account))
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                            }).show();
                                break;
                            }
                            case 11: {
                                if (isResumed)
                                    new AlertDialog(this, -2)
                                            .setMessage(getString(R.string.activity_login_psw_error))
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                            }).show();
                                break;
                            }
                            // 111 is the only code that leaves this screen. It reports the login
                            // behaviour, calls BgService.autoLogin, opens home and finishes this
                            // activity, so pressing back does not return here.
                            case 111:{
                                AccountManager.reportApkBehavior(this,"ACCOUNT_LOGIN_OUT","IN");
                                BgService.autoLogin();
                                goHome();
                                finish();
                                break;
                            }
                            case 404: {
                                if (isResumed) {
                                    new AlertDialog(this, -2)
                                            .setMessage(getString(R.string.internet_busy))
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                            }).show();
                                }
                                break;
                            }
                            // Unrecognised codes append the raw value to the message; for example,
                            // 500 shows the login-error text followed by "500".
                            default:
                                if(isResumed)
                                    new AlertDialog(this, -2)
                                            .setMessage(getString(R.string.activity_login_error) + ret)
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                            }).show();
                                break;
                        }
                    } else {
                        //异常
                        if (isResumed)
                            new AlertDialog(this, -2)
                                    .setMessage(getString(R.string.internet_busy))
                                    .setPositiveListener(dialog -> {
                                        dialog.dismiss();
                                    }).show();
                    }
                }, e -> {
                    // A thrown error shows a toast instead of a dialog, with no isResumed check,
                    // and the ":0" suffix sets it apart from the null-result case; the exception
                    // message also goes to the log.
                    onDisconnected();
                    FuncUtils.showToast(getString(R.string.internet_busy)+":0");
                    LogUtils.e(logEnabled, localClassName, ":-0:" + e.getMessage());
                });
    }

    @Override
    public void onBackPressed() {
        // onFirstBack only shows the exit hint, while onExit stops the background service before
        // finishing, so leaving from this screen also ends BgService.
        DoubleBackUtils.confirmExit(this, "", 2000L, new DoubleBackUtils.DoubleBackListener() {
            @Override
            public void onFirstBack() {
                FuncUtils.showToast(getString(R.string.activity_home_exit));
            }

            @Override
            public void onExit() {
                BgService.stopBgService();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before any layout is
        // inflated, so the input fields stay null and no listener is attached.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        Button btnRegister = (Button) findViewById(R.id.btn_register);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        passwordInput = (EditText) findViewById(R.id.et_password);
        TextView txtForget = (TextView) findViewById(R.id.txt_forget);
        btnLogin.setOnClickListener(clickListener);
        btnRegister.setOnClickListener(clickListener);
        txtForget.setOnClickListener(clickListener);
        // Both lookups default to an empty string. An absent or empty value leaves its field
        // blank, and setSelection puts the cursor after any text that was filled in.
        String phone = SpUtils.getInstance().getString("SP_ACCOUNT", "");
        String psw = SpUtils.getInstance().getString("SP_PSW", "");
        if (phone != null && phone.length() > 0) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
        if (psw != null && psw.length() > 0) {
            passwordInput.setText(psw);
            passwordInput.setSelection(psw.length());
        }
    }
}
