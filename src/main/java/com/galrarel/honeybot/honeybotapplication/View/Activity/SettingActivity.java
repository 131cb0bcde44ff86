/*
 * Shows the call and watch notice switches, which stay locked until the stored settings arrive
 * from AccountManager. A tap builds a chain that sends the request to the robot and then to the
 * server, and setNotice runs that chain. Each request calls onError before it starts and
 * onDisconnected when it either succeeds or fails. Every subscription is bound to DESTROY, so its
 * results stop once the activity is destroyed.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The robot's call and watch notices. A change goes to the robot first and is stored on the
 * server only once the robot has it; a failure puts the switch back.
 */
public class SettingActivity extends BaseActivity {

    /**
     * These are null until onCreate finds them, and clickListener relies on them being set.
     */
    private Switch callSwitch, watchSwitch;

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.sw_call_notice: {
                // The switch has already toggled when the click arrives, so this is the new wanted
                // state, and a failure restores !on.
                final boolean on = callSwitch.isChecked();
                // For example, switching on sends CcRequests.setCallNotice(true); only a true
                // reply goes on to AccountManager.setCallNotice(true), while null or false becomes
                // false without calling the server.
                setNotice(callSwitch, on, CcRequests.setCallNotice(on)
                        .flatMap(ok -> ok != null && ok ? AccountManager.setCallNotice(on) : Observable.just(false)));
                break;
            }
            case R.id.sw_watch_notice: {
                final boolean on = watchSwitch.isChecked();
                setNotice(watchSwitch, on, CcRequests.setWatchNotice(on)
                        .flatMap(ok -> ok != null && ok ? AccountManager.setWatchNotice(on) : Observable.just(false)));
                break;
            }
        }
    };

    /**
     * A null or false result, or an error, flips the switch back. The toast suffix is -1 for a
     * refusal and -2 for an exception, so the two can be told apart.
     */
    private void setNotice(Switch view, boolean on, Observable<Boolean> request) {
        onError();
        request.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    onDisconnected();
                    if (aBoolean == null || !aBoolean) {
                        view.setChecked(!on);
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                    }
                }, throwable -> {
                    onDisconnected();
                    view.setChecked(!on);
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                    LogUtils.e(logEnabled, localClassName, ":-2:" + throwable.getMessage());
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EntryActivity clears this flag; while it is still set, the screen closes before
        // inflating anything.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting);
        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
        callSwitch = (Switch) findViewById(R.id.sw_call_notice);
        watchSwitch = (Switch) findViewById(R.id.sw_watch_notice);
        callSwitch.setOnClickListener(clickListener);
        watchSwitch.setOnClickListener(clickListener);
        // The switches can be changed only once the stored values are shown.
        callSwitch.setEnabled(false);
        watchSwitch.setEnabled(false);

        onError();
        // Only a true result leads to reading AppState and unlocking the switches. A false result
        // (-3) or an error (-4) leaves both switches disabled.
        AccountManager.fetchNoticeSettings()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    onDisconnected();
                    if (aBoolean != null && aBoolean) {
                        // null: never set, the switch stays off.
                        if (AppState.callNoticeEnabled != null) callSwitch.setChecked(AppState.callNoticeEnabled);
                        if (AppState.watchNoticeEnabled != null) watchSwitch.setChecked(AppState.watchNoticeEnabled);
                        callSwitch.setEnabled(true);
                        watchSwitch.setEnabled(true);
                    } else {
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                    }
                }, throwable -> {
                    onDisconnected();
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                    LogUtils.e(logEnabled, localClassName, ":-4:" + throwable.getMessage());
                });
    }
}
