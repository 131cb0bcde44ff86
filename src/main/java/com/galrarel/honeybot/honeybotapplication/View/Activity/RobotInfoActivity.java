/*
 * Edits the current robot's nickname, sex and birthday, and the current user's relation to it.
 * fillForm fills the form from AppState on every start, and again each time AppState.robotSubject
 * emits before the activity pauses. Choices made on the screen are kept in the sex, relation and
 * birthday fields. saveRobotInfo sends only those that differ from AppState, merges the requests
 * and shows one result dialog. A relation change can only succeed after the sync started in
 * onCreate has set relationsLoaded. Leaving goes home when the activity was opened with
 * FLAGS_CHANGE_CUR_ROBOT; otherwise it just finishes.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.raldalix.dialog.list.ListDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.UserBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Popup.DatePicker;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class RobotInfoActivity extends BaseActivity {
    private DatePicker datePicker;
    private TextView femaleView, maleView;
    private String birthday;
    private String relation;

    /**
     * -1 means no sex was chosen on this screen, 0 female and 1 male; saveRobotInfo sends it only
     * when it is not -1 and differs from the robot's value.
     */
    private int sex = -1;

    /**
     * Reset to true at the start of each save, cleared by any null or false result, and read once
     * the merged requests complete.
     */
    private boolean updateSucceeded = true;
    /**
     * Set from the result of AccountManager.syncKeyValues started in onCreate; while it is false,
     * a relation change reports failure.
     */
    private boolean relationsLoaded = false;
    /**
     * Read from the FLAGS_CHANGE_CUR_ROBOT extra, defaulting to false when the intent has no
     * extras.
     */
    private boolean fromRobotChange = false;

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                RobotInfoActivity.this.onBackPressed();
                break;

            case R.id.btn_confirm:
                saveRobotInfo();
                break;

            case R.id.layout_birthday:
                showBirthdayPicker();
                break;

            case R.id.layout_relation:
                showRelationPicker();
                break;

            // Choosing a sex only stores it and swaps the highlight of the two buttons; nothing is
            // sent until confirm.
            case R.id.txt_man:
                sex = 1;

                maleView.setTextColor(Color.rgb(0xFA, 0xFA, 0xFA));
                maleView.setBackgroundResource(R.color.colorPrimary);

                femaleView.setTextColor(Color.rgb(0x00, 0xCB, 0xFE));
                femaleView.setBackgroundResource(R.color.grey_white);

                break;

            case R.id.txt_woman:
                sex = 0;

                femaleView.setTextColor(Color.rgb(0xFA, 0xFA, 0xFA));
                femaleView.setBackgroundResource(R.color.colorPrimary);

                maleView.setTextColor(Color.rgb(0x00, 0xCB, 0xFE));
                maleView.setBackgroundResource(R.color.grey_white);

                break;
        }
    };

    /**
     * Fills the form from AppState. Returns without changes if the robot or
     * the user is missing.
     */
    private void fillForm() {
        if (AppState.currentRobot == null || AppState.currentUser == null) return;

        EditText nickNameText = (EditText) findViewById(R.id.et_nick_name);
        // The nickname can only be edited while the robot is online; offline it is shown but
        // disabled.
        nickNameText.setEnabled(AppState.currentRobot.isOnline);
        nickNameText.setText(AppState.currentRobot.nickName);

        // Sex 0 selects the female button and 1 the male one; any other value leaves them as they are.
        if(AppState.currentRobot.sex == 0) {
            femaleView.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
            femaleView.setBackgroundResource(R.color.colorPrimary);
            maleView.setTextColor(Color.rgb(0x00, 0xCB, 0xFE));
            maleView.setBackgroundResource(R.color.grey_white);
        } else if(AppState.currentRobot.sex == 1) {
            maleView.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
            maleView.setBackgroundResource(R.color.colorPrimary);
            femaleView.setTextColor(Color.rgb(0x00, 0xCB, 0xFE));
            femaleView.setBackgroundResource(R.color.grey_white);
        }

        // Empty relation or birthday strings leave the labels' current text unchanged.
        if (AppState.currentUser.relation.length() != 0)
            ((TextView) findViewById(R.id.txt_relation)).setText(AppState.currentUser.relation);

        if (AppState.currentRobot.birthday.length() != 0)
            ((TextView) findViewById(R.id.txt_birthday)).setText(AppState.currentRobot.birthday);
    }

    private void saveRobotInfo() {
        String newNickName = ((EditText) findViewById(R.id.et_nick_name)).getText().toString();

        LogUtils.i(logEnabled, localClassName, "newSex:" + sex);
        LogUtils.i(logEnabled, localClassName, "newRelation:" + relation);
        LogUtils.i(logEnabled, localClassName, "newNickName:" + newNickName);
        LogUtils.i(logEnabled, localClassName, "newBirthday:" + birthday);

        // Each of the four steps starts as Observable.just(true) and is replaced by a request only when its
        // value changed, so unchanged fields count as success.
        Observable<Boolean> setSex = Observable.just(true);
        // Example: for a robot stored with sex 1, choosing 0 sends setRobotSex(0); choosing 1, or
        // making no choice, keeps just(true).
        if (sex != -1 && sex != AppState.currentRobot.sex)
            setSex = AccountManager.setRobotSex(sex);

        Observable<Boolean> setRelation = Observable.just(true);
        // A relation is sent only if it is non-null, non-empty and different from the user's
        // current relation.
        if (relation != null && relation.length() != 0 && !relation.equals(AppState.currentUser.relation)) {
            // The duplicate check sits inside flatMap, so it runs only when the merged stream
            // subscribes. That happens on the io scheduler set below, against the user list at
            // that moment.
            setRelation = Observable.just(true).flatMap(z -> {
                if (!relationsLoaded) return Observable.just(false);

                // Users are compared by reference, so only the exact currentUser object is
                // skipped. A relation held by any other user fails the change with a toast, except
                // the shared value.
                for (UserBean user : AppState.userList)
                    if (user != AppState.currentUser) {
                        // "其他" (other) may be shared by several family members
                        if (relation.equalsIgnoreCase(user.relation) && !relation.equalsIgnoreCase("其他")) {
                            FuncUtils.showToast("设置失败：此关系已被使用");

                            return Observable.just(false);
                        }
                    }

                return AccountManager.setRelation(relation);
            });
        }

        Observable<Boolean> setNickName = Observable.just(true);
        // An empty nickname counts as no change rather than clearing the name.
        if (newNickName.length() != 0 && !newNickName.equals(AppState.currentRobot.nickName))
            setNickName = CcRequests.setNickName(newNickName);

        Observable<Boolean> setBirthday = Observable.just(true);
        // birthday stays null until a date is picked, so it is sent only after the picker was used
        // and the date differs.
        if (birthday != null && !birthday.equals(AppState.currentRobot.birthday))
            setBirthday = AccountManager.setRobotBirthday(birthday);

        onError();

        updateSucceeded = true;

        // merge runs the four sources together. Every emitted false or null marks the save as
        // failed, and the outcome is shown once on completion. An error in any source ends the
        // whole save with the fail dialog instead.
        Observable.merge(setSex, setRelation, setNickName, setBirthday)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result == null || !result) {
                        updateSucceeded = false;
                    }
                }, thr -> {
                    onDisconnected();
                    if (!isResumed) return;
                    AlertDialog dlg = new AlertDialog(this, -2);
                    dlg.setMessage(getString(R.string.fail)).setPositiveListener(Dialog::dismiss).show();
                }, () -> {
                    onDisconnected();

                    if (!updateSucceeded) {
                        if (!isResumed) return;
                        AlertDialog dlg = new AlertDialog(this, -2);
                        dlg.setMessage(getString(R.string.fail)).setPositiveListener(Dialog::dismiss).show();
                    } else {
                        if (!isResumed) return;
                        AlertDialog dlg = new AlertDialog(this, -3);
                        // Confirming the success dialog leaves through onBackPressed, so the
                        // fromRobotChange routing applies.
                        dlg.setMessage(getString(R.string.success)).setPositiveListener(dialog -> {
                            dialog.dismiss();

                            onBackPressed();
                        }).show();
                    }
                });
    }

    private void showBirthdayPicker() {
        // The label is parsed as yyyy-MM-dd, so a label in that form opens the picker on that day.
        // Text that does not parse, such as a placeholder, leaves the default of the current date.
        String birthdayStr = ((TextView) findViewById(R.id.txt_birthday)).getText().toString();

        Date defaultDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            defaultDate = sdf.parse(birthdayStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker.setDate(defaultDate);
        datePicker.setTitle(getString(R.string.activity_robot_info_data_picker));
        // Showing the picker only when it is not already added keeps a repeated tap from adding
        // the fragment a second time.
        if (!datePicker.isAdded())
            datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    private void showRelationPicker() {
        String[] relationArrayList = getResources().getStringArray(R.array.relation_list);
        ArrayList mList = new ArrayList<>(Arrays.asList(relationArrayList));
        // A title entry is inserted at position 0; tapping it keeps the dialog open and changes
        // nothing. Any other item is stored in relation and shown in the label until saved.
        mList.add(0, getString(R.string.activity_robot_info_relations));

        ListDialog relation = new ListDialog(RobotInfoActivity.this, -1);
        relation.setItems(mList)
                .setItemClickListener((dlg, item, position, value) -> {
                    if (position != 0) {
                        dlg.dismiss();
                        this.relation = value;
                        ((TextView) findViewById(R.id.txt_relation)).setText(this.relation);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the activity then goes home or finishes, depending on
        // how it was opened.
        super.onBackPressed();

        if (fromRobotChange) {
            goHome();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppState.needsEntryScreen) {
            finish();
            return;
        }

        setContentView(R.layout.activity_robot_info);

        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        findViewById(R.id.layout_birthday).setOnClickListener(clickListener);
        findViewById(R.id.layout_relation).setOnClickListener(clickListener);

        maleView = (TextView) findViewById(R.id.txt_man);
        maleView.setOnClickListener(clickListener);
        femaleView = (TextView) findViewById(R.id.txt_woman);
        femaleView.setOnClickListener(clickListener);

        datePicker = new DatePicker();
        // The chosen date is read back through datePicker.getDate rather than the callback
        // argument and stored for saveRobotInfo.
        datePicker.setOnDateSetListener(date -> {
            birthday = datePicker.getDate();
            ((TextView) findViewById(R.id.txt_birthday)).setText(birthday);
        });

        if (getIntent().getExtras() != null)
            fromRobotChange = getIntent().getExtras().getBoolean("FLAGS_CHANGE_CUR_ROBOT", false);

        // The sync runs on an io thread; its result sets relationsLoaded, and any error sets it to
        // false.
        Observable.just(true).observeOn(Schedulers.io())
                .flatMap(z -> AccountManager.syncKeyValues())
                .subscribe(relationsLoaded -> this.relationsLoaded = relationsLoaded, thr -> {
                    relationsLoaded = false;
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each robot emission refills the form until pause; the subscription is made again on the
        // next start.
        if (AppState.robotSubject != null)
            AppState.robotSubject.compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(robot -> fillForm());

        // Push status is fetched only when the user has a default robot (uid not -1). A non-null
        // status updates AppState, and errors are ignored.
        if (AppState.currentUser != null && AppState.currentUser.defaultRobotuid != -1)
            CcRequests.getPushStatus().compose(bindUntilEvent(ActivityEvent.PAUSE)).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(reportedStatus -> {
                        if (null != reportedStatus) {
                            AppState.updateRobotStatus(reportedStatus);
                        }
                    }, thr -> {

                    });
        // fillForm also runs directly, so the form is filled even when robotSubject is null or has
        // not emitted yet.
        fillForm();
    }

}
