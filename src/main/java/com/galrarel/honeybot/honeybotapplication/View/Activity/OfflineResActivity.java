/*
 * Shows files listed by the remote side. They are fetched page by page through
 * CcRequests.getFileList, starting at page 0 and chaining until the reply shows no pages remain,
 * and a have_no_data row closes the list. Each file row sends its delete and play taps to a
 * listener that looks the item up by adapter position. Delete removes the row after a successful
 * reply, and play asks CcRequests.play to play the file's uri. Entering and leaving the screen are
 * reported as OFFLINE_RESOURCE IN and OUT.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldalix.common.utils.LogUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatTimeItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.OfflineFileItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OfflineResActivity extends BaseActivity {

    /**
     * Created in onCreate; it stays null when the screen finishes early.
     */
    private SimpleAdapter adapter;

    /**
     * Only img_arrow_back is handled, and it closes the screen.
     */
    private View.OnClickListener backClickListener = view -> {
        switch (view.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
        }
    };

    /**
     * Requests page num and appends its rows; while getTotal() exceeds the reply's getNum(), it
     * calls itself with getNum() + 1. Example: with getTotal() 2, a reply with getNum() 1 requests
     * page 2, and a reply with getNum() 2 ends the chain and adds the have_no_data row. A null
     * reply also ends with that row; an error ends the chain with only a toast.
     */
    private void loadFilePage(int num) {
        CcRequests.getFileList(num)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pb_rspFileList -> {
                    if (pb_rspFileList != null) {
                        showFileList(pb_rspFileList);
                        if (pb_rspFileList.getTotal() > pb_rspFileList.getNum()) {
                            loadFilePage(pb_rspFileList.getNum() + 1);
                        } else {
                            adapter.add(new ChatTimeItem(getString(R.string.have_no_data), 80));
                        }
                    } else {
                        adapter.add(new ChatTimeItem(getString(R.string.have_no_data), 80));
                    }
                    // Refreshed after every page, so rows appear as each page arrives.
                    adapter.refresh();
                }, e -> {
                    LogUtils.e(logEnabled, localClassName, ":-0:" + e.getMessage());
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                });
    }

    /**
     * position is the row index at tap time; the row is removed only if the adapter still has that
     * index, and a false or null reply keeps the row and shows a toast.
     */
    private void deleteFile(OfflineFileItem item, int position) {
        onError();
        CcRequests.deleteFile(item.getFileInfo().getUri())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (success != null && success) {
                        if (adapter.size() > position) {
                            adapter.remove(position);
                            adapter.refresh();
                        }
                    } else {
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                    }
                    onDisconnected();
                }, e -> {
                    onDisconnected();
                    LogUtils.e(logEnabled, localClassName, ":-1:" + e.getMessage());
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                });
    }

    /**
     * The file's uri is the play target and its name is the title; dialogs appear only while the
     * screen is resumed.
     */
    private void playFile(OfflineFileItem item, int position) {
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        onError();
        CcRequests.play(Cc.EMediaType.E_Audio, item.getFileInfo().getUri(), item.getFileInfo().getName())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    onDisconnected();
                    if (success != null && success) {
                        if (isResumed) {
                            new AlertDialog(OfflineResActivity.this, -3)
                                    .setPositiveListener(Dialog::dismiss)
                                    .setMessage(getString(R.string.success))
                                    .show();
                        }
                    } else {
                        if (isResumed) {
                            new AlertDialog(OfflineResActivity.this, -2)
                                    .setPositiveListener(Dialog::dismiss)
                                    .setMessage(getString(R.string.fail))
                                    .show();
                        }
                    }
                }, e -> {
                    onDisconnected();
                    LogUtils.e(logEnabled, localClassName, ":-2:" + e.getMessage());
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                });
    }

    /**
     * Each row's listener reads the item from the adapter at the position given at click time, not
     * the fileInfo captured here, so the action follows whichever row now sits at that index.
     */
    private void showFileList(Cc.PB_RSPFileList result) {
        for (int i = 0; i < result.getFileListCount(); i++) {
            Cc.PB_RSPFileList.FileInfo fileInfo = result.getFileList(i);
            OfflineFileItem item = new OfflineFileItem(fileInfo);
            item.setClickListener((view, position) -> {
                OfflineFileItem fileItem = (OfflineFileItem) adapter.getItems().get(position);
                switch (view.getId()) {
                    case R.id.img_del:
                        deleteFile(fileItem, position);
                        LogUtils.i(logEnabled, localClassName, "position:" + position + ",img_del\n" + fileItem.getFileInfo().toString());
                        break;
                    case R.id.img_play:
                        playFile(fileItem, position);
                        LogUtils.i(logEnabled, localClassName, "position:" + position + ",img_play\n" + fileItem.getFileInfo().toString());
                        break;
                    default:
                        break;
                }
            });
            adapter.add(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppState.needsEntryScreen is set, the screen closes before any content or IN report.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        setContentView(R.layout.activity_offline_res);
        findViewById(R.id.img_arrow_back).setOnClickListener(backClickListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter();
        recyclerView.setAdapter(adapter);
        AccountManager.reportApkBehavior(this, "OFFLINE_RESOURCE", "IN");
        loadFilePage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checks the same flag as onCreate, so OUT is skipped exactly when IN was, as long as the
        // flag has not changed in between.
        if (!AppState.needsEntryScreen) {
            AccountManager.reportApkBehavior(this, "OFFLINE_RESOURCE", "OUT");
        }
    }
}
