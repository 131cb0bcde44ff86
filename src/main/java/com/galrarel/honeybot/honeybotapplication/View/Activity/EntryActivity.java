/*
 * Runs the app's start-up when it is launched, then routes the user to Home or Login. SpUtils, the
 * robot flavor, AppState, the toaster and the background service are each set up before any login
 * is tried. The activity waits until BgService.instance exists, tries an automatic login, and then
 * closes itself once either screen has been opened.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galrarel.honeybot.honeybotapplication.Model.Service.BgService;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.raldalix.common.utils.SpUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Launcher: does the start-up the other screens expect, then logs in with the stored
 * credentials and opens Home, or opens Login.
 */
public class EntryActivity extends AppCompatActivity {

    /**
     * This is static, so it survives the activity being recreated and limits loadFromPrefs to once
     * per process.
     */
    private static boolean prefsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtils.getInstance().init(getApplicationContext(), "honeybot");
        PathConfig.setRobotFlavor(getString(R.string.robot_flavor));
        if (!prefsLoaded) {
            AppState.loadFromPrefs();
            prefsLoaded = true;
        }
        FuncUtils.initToaster(getApplicationContext());
        startService(new Intent(this, BgService.class));
        // SettingActivity closes itself while this flag is true, so clearing it here lets the
        // other screens open.
        AppState.needsEntryScreen = false;
        // This polls every 50 ms and lets the first tick through once the service exists; for
        // example, if the service is ready at 120 ms, the tick at 150 ms passes and autoLogin is
        // subscribed once.
        Observable.interval(50, TimeUnit.MILLISECONDS).filter(tick -> BgService.instance != null).first()
                .flatMap(tick -> AccountManager.autoLogin())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    // Only code 111 takes the logged-in path; any other code, or an error below,
                    // opens Login.
                    if (code == 111) {
                        AccountManager.reportApkBehavior(this, "ACCOUNT_LOGIN_OUT", "IN");
                        BgService.autoLogin();
                        startActivity(new Intent(this, HomeActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                    // Both branches finish, so Back never returns to this screen.
                    finish();
                }, e -> {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                });
    }
}
