/*
 * Binds a robot from a scanned code in three steps. It asks for the camera, opens the scanner for
 * a result, and parses what comes back. The uid and join code then go to
 * AccountManager.bindRobotAndSync on an io thread. On success the old chat data is wiped and
 * RobotInfoActivity opens. Every path ends by finishing this screen.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.raldalix.QrCode.ScanActivity;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.PermissionUtils;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Binds a robot by scanning its QR code: asks for the camera, opens ScanActivity, binds with the
 * robot uid and join code the code holds ("uid:joinCode", the text AddFamilyActivity shows as a
 * QR), then opens the robot's info as the new current robot.
 */
public class BindActivity extends BaseActivity {

    /**
     * Request code for the scanner; onActivityResult leaves on any other code.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        // Denial or an error from the permission request closes the screen, because without the
        // camera there is nothing to scan.
        PermissionUtils.requestPermissions(this, Manifest.permission.CAMERA)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(this, ScanActivity.class);
                        intent.putExtra("SCAN_NEED_VIBRATE", true);
                        startActivityForResult(intent, REQUEST_SCAN);
                    } else {
                        FuncUtils.showToast(getString(R.string.camera__permission_lose));
                        finish();
                    }
                }, thr -> {
                    LogUtils.e(logEnabled, localClassName, ":-0:" + thr.getMessage());
                    finish();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the scanner gives no result code 18 and leaves.
        if (requestCode != REQUEST_SCAN || resultCode != 18 || data == null) {
            finish();
            return;
        }
        // The scanner's own flag; false shows a toast and leaves before any parsing.
        if (!data.getBooleanExtra("SCAN_SUCCESS", false)) {
            FuncUtils.showToast(getString(R.string.camera__permission_lose));
            finish();
            return;
        }
        String scanned = data.getStringExtra("SCAN_RESULT");
        // The limit of 2 splits only at the first colon: "1024:ab:c" gives uid 1024 and join code
        // "ab:c". A null result gives an empty array.
        String[] parts = scanned == null ? new String[0] : scanned.split(":", 2);
        int uid;
        // The catch covers both a non-numeric uid (NumberFormatException) and the empty array from
        // a null scan (index out of bounds); either one toasts a failure and leaves.
        try {
            uid = Integer.parseInt(parts[0].trim());
        } catch (RuntimeException e) {
            FuncUtils.showToast(getString(R.string.fail));
            finish();
            return;
        }
        // A scan with no colon, such as "1024", binds with an empty join code; only the uid is
        // trimmed.
        String joinCode = parts.length > 1 ? parts[1] : "";

        // Shows the busy dialog, which both result paths hide with onDisconnected before acting.
        onError();
        AccountManager.bindRobotAndSync(uid, joinCode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    onDisconnected();
                    // A null result counts as a refusal, the same as false.
                    if (aBoolean != null && aBoolean) {
                        // Deletes the local chat of the previously current robot before its
                        // replacement is shown, so old messages and files do not show up under the
                        // new robot.
                        EaseHelper.getInstance().clearAllData();
                        startActivity(new Intent(this, RobotInfoActivity.class).putExtra("FLAGS_CHANGE_CUR_ROBOT", true));
                    } else {
                        // The bind request itself shows the server's reason for refusing the code;
                        // a toast here would replace it.
                        LogUtils.e(logEnabled, localClassName, ":-1:");
                    }
                    // Runs on success and on refusal alike, so the screen never stays open after a
                    // bind attempt.
                    finish();
                }, throwable -> {
                    onDisconnected();
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                    LogUtils.e(logEnabled, localClassName, ":-2:" + throwable.getMessage());
                    finish();
                });
    }
}
