/*
 * Lets the user rename themselves. The field is filled from AppState.currentUser in onStart, and
 * the confirm button sends its text through AccountManager.setNickname. The request runs on the io
 * scheduler, its result is handled on the main thread, and it is dropped on DESTROY. On success
 * the new name is written back to AppState.currentUser, so later reads of that object see the
 * change.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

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

public class EditNickNameActivity extends BaseActivity {

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.btn_confirm:
                saveNickName();
                break;
            default:
                break;
        }
    };

    private void saveNickName() {
        final String nickName = ((EditText) findViewById(R.id.et_nickname)).getText().toString();
        // An empty name, or one equal to the current nickname, is ignored without any message.
        if (nickName.length() > 0 && !nickName.equals(AppState.currentUser.nickName)) {
            //修改昵称
            onError();
            AccountManager.setNickname(nickName)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        // onDisconnected() runs first in both callbacks, after the onError() call
                        // made before the request.
                        onDisconnected();
                        if (aBoolean != null && aBoolean) {
                            // Updated before the dialog, so the change holds even when isResumed
                            // is false and no dialog appears; in that case the activity does not
                            // finish.
                            AppState.currentUser.nickName = nickName;
                            if (isResumed)
                                new AlertDialog(this, -3).setMessage(getString(R.string.success)).setPositiveListener(dialog -> {
                                    dialog.dismiss();
                                    this.finish();
                                }).show();
                        } else {
                            // ":-0" marks a null or false reply, and ":-1" below marks a thrown
                            // error.
                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                        }
                    }, throwable -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                        LogUtils.e(logEnabled, localClassName, ":-1:" + throwable.getMessage());
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before its layout is inflated.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_edit_nick_name);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen resets the field to the stored
        // nickname.
        if (AppState.currentUser != null && AppState.currentUser.nickName != null)
            ((EditText) findViewById(R.id.et_nickname)).setText(AppState.currentUser.nickName);
    }
}
