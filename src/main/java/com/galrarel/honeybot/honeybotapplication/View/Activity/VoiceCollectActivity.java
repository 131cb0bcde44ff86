/*
 * Shows the user's collected voice messages as a paged list grouped under dated headers, plays one
 * on tap and deletes a chosen set. loadVoices runs on every resume and from the refresh layout's
 * listener. Each run strips the footer item left by the previous load, appends the next page with
 * a header wherever the day changes, and adds a new footer. Tapping the delete text flips the
 * static ChatActivity.selectMode, which this activity shares with ChatActivity. Checkbox changes
 * then fill selectedItems, and deleteSelectedVoices sends that list to the server before pruning
 * the rows. Playback goes through one MediaPlayerHelper, whose callbacks hand item updates to
 * runOnUiThread.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.ui.recyclerView.RecyclerItem;
import com.raldalix.common.utils.DateUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.RandomUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.VoiceDelBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatTimeItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.ChatSpacerItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.DateItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.VoiceCollectItem;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceCollectActivity extends BaseActivity {
    private SimpleAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Offset of the next page to request. It grows by 10 after every page that arrives, whatever
     * that page's size.
     */
    private int pageOffset = 0;
    /**
     * Set once a page brings back fewer than 10 voices. After that, loadVoices only shows a toast.
     */
    private boolean noMoreData = false;
    /**
     * msgTime of the last appended voice, or -1 before any. A voice whose day differs from it gets
     * a DateItem first.
     */
    private long lastMsgTime = -1;
    private MediaPlayerHelper mediaPlayer;
    /**
     * Voices ticked in delete mode, in tick order. deleteSelectedVoices consumes the list from its
     * end.
     */
    private List<VoiceCollectItem> selectedItems;
    private SimpleDateFormat dateFormat;
    /**
     * Four colour resources loaded in onCreate. Each DateItem gets one of them, picked at random.
     */
    private int[] colors;

    /**
     * One listener serves the four clickable views and dispatches on the view id.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            case R.id.btn_select_all:
                // The tag stores the next action: null or true means select all, and false means
                // clear. The first click selects every voice and stores false; the second click
                // clears them and stores true.
                boolean isSelectAll = true;
                if ((v.getTag() != null) && !((Boolean) v.getTag())) isSelectAll = false;
                v.setTag(!isSelectAll);
                for (RecyclerItem listItem : adapter.getItems()) {
                    // 只处理语音收藏条目
                    if (listItem.getItemType() == -14) {
                        VoiceCollectItem item = (VoiceCollectItem) listItem;
                        item.selected = isSelectAll;
                        // Items are added even when clearing, so every voice is briefly in the
                        // list before the clear below empties it.
                        if (!selectedItems.contains(item)) selectedItems.add(item);
                    }
                }
                if (!isSelectAll) selectedItems.clear();
                adapter.refresh();
                break;
            case R.id.btn_del:
                deleteSelectedVoices();
                break;
            case R.id.txt_del:
                toggleDeleteMode(v);
                break;
        }
    };

    /**
     * Switches between browsing and delete mode. selectedItems is emptied on every switch, so
     * earlier choices never carry over. The view must be a TextView, because it is relabelled and
     * recoloured here.
     */
    private void toggleDeleteMode(View view) {
        selectedItems.clear();
        // ChatActivity.selectMode is static and also read by ChatActivity, so this activity resets
        // it in onCreate and onDestroy as well.
        if (!ChatActivity.selectMode) {
            ChatActivity.selectMode = true;
            findViewById(R.id.layout_under).setVisibility(View.VISIBLE);
            ((TextView) view).setText(getString(R.string.make_sure));
            ((TextView) view).setTextColor(Color.RED);
        } else {
            ChatActivity.selectMode = false;
            findViewById(R.id.layout_under).setVisibility(View.INVISIBLE);
            ((TextView) view).setText(getString(R.string.activity_voice_collect_del));
            ((TextView) view).setTextColor(Color.BLACK);
        }
        // Refresh so the list redraws after the mode change.
        adapter.refresh();
    }

    /**
     * Item callbacks: a tap on a voice plays or stops it, and a checkbox change edits
     * selectedItems.
     */
    private VoiceCollectItem.VoiceItemListener itemListener = new VoiceCollectItem.VoiceItemListener() {
        @Override
        public void onVoiceClick(final VoiceCollectItem item) {
            String url = ((VoiceBean.ListBean) item.data).url;
            // A second tap on the playing item stops it in the UI and resets the shared player.
            if (item.playing) {
                item.stopVoicePlay();
                mediaPlayer.reset();
            } else {
                // The player is set up on an io thread, and the work is dropped if the activity
                // pauses first. Each player callback hands its item update to runOnUiThread, so
                // the view changes on the UI thread.
                Observable.just(url).compose(bindUntilEvent(ActivityEvent.PAUSE)).observeOn(Schedulers.io()).subscribe(path -> {
                    mediaPlayer.setDataSource(path).setListener(new MediaPlayerListener() {
                        @Override
                        public void onReset(MediaPlayer mp) {
                            runOnUiThread(VoiceResetRunnable.wrap(item));
                        }

                        @Override
                        public void onStart(MediaPlayer mp, int duration) {
                            runOnUiThread(VoiceStartRunnable.wrap(item));
                        }

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            runOnUiThread(VoiceStopRunnable.wrap(item));
                        }

                        @Override
                        public void onError(MediaPlayer mediaPlayer) {
                            runOnUiThread(VoiceReleaseRunnable.wrap(item));
                        }

                    });
                    // The listener is set before prepare runs, so it is already in place when
                    // preparing starts.
                    mediaPlayer.prepare();
                }, e -> {
                    // A failure shows a busy toast tagged -2 and logs the same tag.
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                    LogUtils.e(logEnabled, localClassName, ":-2:" + e.getMessage());
                });
            }
        }

        @Override
        public void onSelectChanged(VoiceCollectItem item, boolean checked, ImageView vSel) {
            // Mirrors each checkbox change into selectedItems.
            if (checked) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }
    };

    /**
     * Sends selectedItems to the server. When the server reports success, it removes those rows
     * and any header they leave empty, then switches delete mode again.
     */
    private void deleteSelectedVoices() {
        // onError here and onDisconnected in both outcomes below bracket the request.
        onError();
        // observeOn comes before map, so the list edits inside map run on the main thread. The
        // request ends if the activity is destroyed.
        WebApi.deleteVoices(selectedItems).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(i -> {
            // Only a non-null true answer removes anything; false or null leaves the list as it
            // was.
            if (i != null && i) {
                // 不要忘了删除 SharedPreference里的绑定关系
                VoiceDelBean.delMappingFromSP(selectedItems);

                // 删除RecyclerView里的时间戳
                while (!selectedItems.isEmpty()) {
                    // Each pass takes the last selected item and drops it from selectedItems, so
                    // the loop ends even when an item is no longer in the adapter.
                    VoiceCollectItem item = selectedItems.get(selectedItems.size() - 1);
                    int selectLocation = -1;
                    // Matching is by identity, so the exact row object is found.
                    for (int n = 0; n < adapter.getItems().size(); n++) {
                        RecyclerItem listItem = adapter.getItems().get(n);
                        if (listItem == item) {
                            selectLocation = n;
                            break;
                        }
                    }
                    if (selectLocation != -1) {
                        int beforeLocation = selectLocation - 1;
                        int afterLocation = selectLocation + 1;
                        // A row is removed only when it has an entry on both sides.
                        if (beforeLocation >= 0 && afterLocation < adapter.getCount()) {
                            // A type -13 entry just before the voice goes with it when the next
                            // entry is type -6, -12 or -13.
                            if (adapter.getType(afterLocation) == -6 || adapter.getType(afterLocation) == -12) {
                                if (adapter.getType(beforeLocation) == -13) {
                                    // The higher index is removed first, so beforeLocation still
                                    // points at the header. Example: header at 4, voice at 5 and
                                    // type -13 at 6; removing 5 and then 4 clears both.
                                    adapter.remove(selectLocation);
                                    adapter.remove(beforeLocation);
                                } else {
                                    adapter.remove(selectLocation);
                                }
                            } else if (adapter.getType(beforeLocation) == -13) {
                                if (adapter.getType(afterLocation) == -13) {
                                    adapter.remove(selectLocation);
                                    adapter.remove(beforeLocation);
                                } else {
                                    adapter.remove(selectLocation);
                                }
                            } else {
                                // Otherwise only the voice row goes.
                                adapter.remove(selectLocation);
                            }
                        }
                    }
                    selectedItems.remove(selectedItems.size() - 1);
                }
            }
            return i;
        }).subscribe(b -> {
            // b is the value that map passed on, so the success toast appears only for true.
            if (b != null && b) {
                adapter.refresh();
                FuncUtils.showToast(getString(R.string.success));
            }
            // Every answer, even false, ends the request, clears the selection and calls
            // toggleDeleteMode. That call leaves delete mode when delete mode was on.
            onDisconnected();
            selectedItems.clear();
            toggleDeleteMode(findViewById(R.id.txt_del));
        }, e -> {
            // On failure nothing is removed, but the request still ends and the mode is toggled,
            // which also empties selectedItems.
            onDisconnected();
            LogUtils.e(logEnabled, localClassName, ":-0:" + e.getMessage());
            FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
            toggleDeleteMode(findViewById(R.id.txt_del));
        });
    }

    /**
     * Appends the next page of voices. It returns at once when onCreate exited before building the
     * adapter and layout. Once noMoreData is set, it only shows a toast.
     */
    private void loadVoices() {
        if ((adapter != null) && (refreshLayout != null)) {
            if (noMoreData) {
                FuncUtils.showToast(getString(R.string.activity_chat_have_no_more_dialog));
                return;
            }
            // The last entry is the footer from the previous load. Dropping it lets the new rows
            // follow the real content.
            if ((adapter.getCount() != 0) && (adapter.getCount() >= 1)) adapter.remove(adapter.getCount() - 1);// 删除尾部的加载字样 item
            WebApi.getBackupVoiceList(pageOffset).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(voices -> {
                if (voices != null) {
                    // Example: a page of 7 sets noMoreData. A page of 10 keeps it false, and the
                    // next call asks from the offset plus 10.
                    if (voices.size() < 10) noMoreData = true;// 服务器一般每次返回10条数据
                    for (VoiceBean.ListBean v : voices) {
                        VoiceCollectItem vItem = new VoiceCollectItem(v);
                        vItem.setListener(itemListener);
                        // msgTime is multiplied by 1000 only for formatting; lastMsgTime keeps the
                        // raw value.
                        if ((lastMsgTime == -1) || !DateUtils.isSameDay(lastMsgTime, v.msgTime)) {
                            adapter.add(new DateItem(DateUtils.format(v.msgTime * 1000L, dateFormat), colors[RandomUtils.nextInt(0, colors.length - 1)]));
                        }
                        adapter.add(vItem);
                        lastMsgTime = v.msgTime;
                    }
                    pageOffset = pageOffset + 10;
                }
                refreshLayout.f();
            }, e -> {
                refreshLayout.f();
                // The footer removed above comes back, so the next load removes it and no clip.
                adapter.add(new ChatSpacerItem(60));
                LogUtils.e(logEnabled, localClassName, ":-1:" + e.getMessage());
                FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
            }, () -> {
                // This runs only after a successful fetch. The last page turns load-more off and
                // ends with a no-data marker; any other page ends with a spacer.
                if (noMoreData) {
                    refreshLayout.setLoadMore(false);
                    ChatTimeItem timeItem = new ChatTimeItem(getString(R.string.have_no_data), 60);
                    adapter.add(timeItem);
                } else {
                    adapter.add(new ChatSpacerItem(60));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With needsEntryScreen set, the activity closes before any field is set up. onDestroy still
        // runs and checks mediaPlayer for null.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_voice_collect);
        findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_select_all).setOnClickListener(clickListener);
        findViewById(R.id.btn_del).setOnClickListener(clickListener);
        findViewById(R.id.txt_del).setOnClickListener(clickListener);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SimpleAdapter();
        // One player serves every voice, and onDestroy releases it.
        mediaPlayer = new MediaPlayerHelper().init(this);
        selectedItems = new ArrayList<>();
        recyclerView.setAdapter(adapter);
        refreshLayout.setShowArrow(false);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setWaveShow(false);
        // Load-more is on. The listener's b callback loads the next page, while a only calls e on
        // the layout.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void a(MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.e(); // 向下拉刷新时,恢复原状
            }

            @Override
            public void b(MaterialRefreshLayout materialRefreshLayout) {
                loadVoices();
            }
        });
        // Start in browsing mode, whatever value the shared static flag was left with.
        ChatActivity.selectMode = false;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        colors = new int[]{getResources().getColor(R.color.voice_collect_0), getResources().getColor(R.color.voice_collect_1), getResources().getColor(R.color.voice_collect_2), getResources().getColor(R.color.voice_collect_3)};
        // Reports entry with IN; onDestroy reports OUT under the same key.
        AccountManager.reportApkBehavior(this, "VOICE_COLLECTION", "IN");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the shared static flag on the way out.
        ChatActivity.selectMode = false;
        // mediaPlayer is null when onCreate finished early.
        if (mediaPlayer != null) mediaPlayer.release();
        AccountManager.reportApkBehavior(this, "VOICE_COLLECTION", "OUT");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume loads a further page rather than reloading from the start.
        loadVoices();
    }
}
