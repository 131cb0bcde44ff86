/*
 * Lists the account's robots and lets the user pick the default one, unbind one, or open
 * BindActivity to add one. The list lives in a SimpleAdapter of ChangeRobotItem rows that
 * rebuildRobotList builds from AppState.currentRobot and AppState.robotList. Each row reports taps
 * through robotItemListener, which hands them to changeRobot or unbindRobot. Those methods call
 * AccountManager on the io scheduler, handle the result on the main thread, and are unsubscribed
 * on DESTROY. After a default change the whole list is rebuilt from AppState, while an unbind
 * removes a single row by its index.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.RobotBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.EaseHelper;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChangeRobotItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangeRobotActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SimpleAdapter adapter;
    /**
     * Flipped on each tap of the unbind button and copied to every row through setEditMode.
     */
    private boolean unbindMode = false;

    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.layout_add:
                Intent intent = new Intent(ChangeRobotActivity.this, BindActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_unbind:
                unbindMode = !unbindMode;
                // The cast holds because rebuildRobotList puts only ChangeRobotItem rows into the
                // adapter.
                for (int i = 0; i < adapter.getItems().size(); i++)
                    ((ChangeRobotItem) adapter.getItems().get(i)).setEditMode(unbindMode);
                adapter.refresh();
                break;
            default:
                break;
        }
    };

    /**
     * Row callbacks carry the bean and its adapter position. After an unbind, that position is
     * used as the index of the row to remove.
     */
    private ChangeRobotItem.OnRobotActionListener robotItemListener = new ChangeRobotItem.OnRobotActionListener() {
        @Override
        public void onUnbind(RobotBean bean, View view, int position) {
            LogUtils.i(logEnabled, localClassName, "onUnbindClick-position:" + position + "\n" + bean.toString());
            unbindRobot(bean, position);
        }

        @Override
        public void onSelect(RobotBean bean, View view, int position) {
            LogUtils.i(logEnabled, localClassName, "onChangeRobot-position:" + position + "\n" + bean.toString());
            changeRobot(bean, position);
        }
    };

    /**
     * Nothing is sent until the user confirms the dialog, and the dialog appears only while
     * isResumed is true. The robot whose uid matches AppState.currentRobot goes through
     * unbindCurrentRobot, and any other robot goes through unbindRobot with its uid. On success,
     * both paths clear edit mode on every row and remove the row at index.
     */
    private void unbindRobot(final RobotBean bean, final int index) {
        if (isResumed)
            new AlertDialog(this, -1).setMessage(getString(R.string.activity_change_robot_unbind_robot) + bean.nickName).setNegativeListener(Dialog::dismiss).setPositiveListener(dialog -> {
                dialog.dismiss();
                onError();
                // Robots are matched by uid, not by object identity.
                if (bean.uid != AppState.currentRobot.uid) {
                    AccountManager.unbindRobot(bean.uid)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aBoolean -> {
                                onDisconnected();
                                if (aBoolean != null && aBoolean) {
                                    FuncUtils.showToast(getString(R.string.success));
                                    for (int i = 0; i < adapter.getItems().size(); i++) {
                                        ((ChangeRobotItem) adapter.getItems().get(i)).setEditMode(false);
                                    }
                                    // Removes the row at the position that was captured when it
                                    // was tapped.
                                    adapter.removeItem(index);
                                    adapter.refresh();
                                } else {
                                    // A null or false result shows ":-1", and a thrown error shows
                                    // ":-2" and is logged, so the suffix tells the two failures
                                    // apart.
                                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                                }
                            }, throwable -> {
                                onDisconnected();
                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                                LogUtils.e(logEnabled, localClassName, ":-2:" + throwable.getMessage());
                            });
                } else {
                    // 解绑当前设备
                    AccountManager.unbindCurrentRobot()
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aBoolean -> {
                                onDisconnected();
                                if (aBoolean != null && aBoolean) {
                                    FuncUtils.showToast(getString(R.string.success));
                                    for (int i = 0; i < adapter.getItems().size(); i++) {
                                        ((ChangeRobotItem) adapter.getItems().get(i)).setEditMode(false);
                                    }
                                    adapter.removeItem(index);
                                    adapter.refresh();
                                    // Only unbinding the current robot clears EaseHelper's data;
                                    // unbinding any other robot leaves that data alone.
                                    EaseHelper.getInstance().clearAllData();
                                } else {
                                    // This uses the same split as the branch above with its own
                                    // suffixes: ":-3" for a null or false result and ":-4" for a
                                    // thrown error.
                                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                                }
                            }, throwable -> {
                                onDisconnected();
                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                                LogUtils.e(logEnabled, localClassName, ":-4:" + throwable.getMessage());
                            });
                }
            }).show();
    }

    /**
     * Every outcome ends in rebuildRobotList, so the checkmarks cleared below come back from
     * whatever AppState holds when the callback runs.
     */
    private void changeRobot(RobotBean bean, final int index) {
        onError();
        // Every checkmark is cleared before the request is sent; a failure rebuilds the list from AppState.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ChangeRobotItem item = (ChangeRobotItem) adapter.getItems().get(i);
            if (item.getChecked())
                item.setChecked(false);
        }
        AccountManager.changeDefaultRobot(bean.uid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    onDisconnected();
                    if (aBoolean != null && aBoolean) {
                        // On success, EaseHelper's data is also cleared, as it is when the current
                        // robot is unbound.
                        rebuildRobotList();
                        EaseHelper.getInstance().clearAllData();
                    } else {
                        rebuildRobotList();
                        // ":-5" marks a null or false result and ":-6" below marks a thrown error;
                        // both paths rebuild the list first.
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-5");
                    }
                }, throwable -> {
                    onDisconnected();
                    rebuildRobotList();
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-6");
                    LogUtils.e(logEnabled, localClassName, ":-6:" + throwable.getMessage());
                });
    }

    /**
     * Replaces the adapter instead of clearing it, so the rows are fresh ChangeRobotItem objects
     * with no setEditMode call. The current robot goes first and checked when its uid is not -1.
     * Every other robot in AppState.robotList follows, and any entry with the current uid is
     * skipped so it is not listed twice. For example, current uid 7 and list uids 3, 7, 9 give
     * rows 7 (checked), 3, 9.
     */
    private void rebuildRobotList() {
        recyclerView.removeAllViews();
        adapter = new SimpleAdapter();
        recyclerView.setAdapter(adapter);
        if (AppState.currentRobot.uid != -1) {
            ChangeRobotItem item = new ChangeRobotItem(AppState.currentRobot, true);
            adapter.addItem(item);
            item.setListener(robotItemListener);
        }
        for (RobotBean bean : AppState.robotList) {
            if (bean.uid != AppState.currentRobot.uid) {
                ChangeRobotItem item = new ChangeRobotItem(bean, bean.uid == AppState.currentRobot.uid);
                adapter.addItem(item);
                item.setListener(robotItemListener);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the activity finishes before any view or list is set
        // up.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_change_robot);
            findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
            findViewById(R.id.layout_unbind).setOnClickListener(clickListener);
            findViewById(R.id.layout_add).setOnClickListener(clickListener);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // recyclerView must be assigned before this call because rebuildRobotList reads it.
            rebuildRobotList();
        }
    }
}
