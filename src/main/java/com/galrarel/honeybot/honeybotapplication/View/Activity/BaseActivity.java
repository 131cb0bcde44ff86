package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.content.Intent;
import android.os.Bundle;

import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.raldalix.dialog.loading.LoadingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of every screen: registers with BgService while resumed, shows the busy dialog
 * (onError shows it, onDisconnected hides it) and goes to Login or Home on the service's events.
 */
public class BaseActivity extends RxAppCompatActivity implements BgService.BgServiceListener {

    public boolean isResumed = false;

    protected boolean logEnabled = true;

    protected String localClassName = getClass().getSimpleName();

    private LoadingDialog busyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busyDialog = new LoadingDialog(this);
        // Set in a process that has not been through the entry screen (one Android restarted into
        // this screen): the screen closes itself, so the app starts again from the entry screen.
        if (AppState.needsEntryScreen) startActivity(new Intent(this, EntryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        BgService.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (BgService.listener == this) BgService.setListener(null);
    }

    @Override
    protected void onDestroy() {
        busyDialog.dismiss();
        super.onDestroy();
    }

    protected void showLoading(String msg) {
        runOnUiThread(() -> busyDialog.showMessage(msg));
    }

    protected void goHome() {
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    protected void goLogin() {
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onLogout() {
        runOnUiThread(this::goLogin);
    }

    @Override
    public void onNotice(Cc.PB_Notice notice) {
    }

    @Override
    public void onSessionExpired() {
        runOnUiThread(this::goLogin);
    }

    @Override
    public void onReconnect() {
        runOnUiThread(this::goHome);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(busyDialog::dismiss);
    }

    @Override
    public void onError() {
        runOnUiThread(() -> busyDialog.showMessage(null));
    }
}
