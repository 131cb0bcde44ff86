/*
 * Lists the audios of one album, or of a title search, page by page. The user can preview an audio
 * on the phone or send play, pause, previous and next commands for it. loadFromIntent picks the
 * source from the intent action and runs again for each further page; every loaded page is kept in
 * audioList as well as shown as AudioItems. Item taps arrive through the AudioItemListener
 * methods: onPlay drives the local MediaPlayerHelper, while onItemClick sends a play request
 * through CcRequests and, on success, shows a popup whose buttons are handled by onClick. Every
 * request builds its target from categoryId, albumId and an audio id joined by "@".
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.StringUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.Gson;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.MusicResManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.EndItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 音频列表界面
 * 需要支持下拉加载更多
 */
public class MusicAudioActivity extends BaseActivity implements AudioItem.AudioItemListener {

    private RecyclerView audioRecycler;
    /**
     * Shared by the back button and the play-all button. Play all calls onItemClick with null,
     * which sends audio id -1 and the name "null".
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_play_all:
                onItemClick(null);
                break;
            default:
                break;
        }
    };

    private ImageView backView;
    private TextView audioSumView;
    private TextView titleView;
    private ImageView coverView;
    private TextView nameView;
    private TextView descriptionView;
    private LinearLayout headLayout;
    private Button playAllButton;

    private MaterialRefreshLayout refreshLayout;

    private Gson gson;
    private SimpleAdapter adapter;

    /**
     * Created in onCreate and released in onDestroy. Only onPlay uses it, for local preview.
     */
    private MediaPlayerHelper player;

    /**
     * Mirrors the popup pause button. showPlayingState sets it to true, and pausing sets it to
     * false.
     */
    private boolean playing = true;
    /**
     * Next page to request. It moves forward only after a page that has audios, so a failed
     * request is repeated for the same page.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean noMore = false;
    /**
     * categoryId and albumId come from the intent extras in onCreate and default to -1. They form
     * the first two parts of every play target, for example 3@12@456.
     */
    private long categoryId = -1;
    private int albumId = -1;

    private final String actionAlbumId = "albumId";
    private final String actionAudioMore = "audioMore";

    private final String TAG = "MusicAudioActivity";

    /**
     * Loads one page of the album's audios, guarded by loading and noMore like the other loader.
     */
    private void loadAlbumAudios(long albumId) {
        if (!loading && !noMore) {
            loading = true;
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .flatMap(input -> MusicResManager.getInstance().getAudioListByAlbum(albumId, page))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        loading = false;
                        if (list != null && list.size() > 0) {
                            // Kept in load order for the previous and next buttons, which look up
                            // the current audio in it by id.
                            audioList.addAll(list);
                            // The play-all button only becomes active once the album has at least
                            // one audio.
                            playAllButton.setOnClickListener(clickListener);
                            for (int i = 0; i < list.size(); i++) {
                                // Items are numbered from the adapter size, so numbering continues
                                // across pages: with 20 audios shown, the next page starts at 21.
                                AudioItem item = new AudioItem(list.get(i), this, adapter.getSize() + 1);
                                item.setListener(this);
                                adapter.addItem(item);
                            }
                            // The total counts every adapter item. It is written here, before any
                            // EndItem is added.
                            audioSumView.setText("共" + adapter.getSize() + "首");
                            page++;
                            adapter.notifyChanged();
                        } else {
                            noMore = true;
                            refreshLayout.setLoadMore(false);
                            adapter.addItem(new EndItem());
                            adapter.notifyChanged();
                        }
                        refreshLayout.f();
                    }, t -> {
                        refreshLayout.f();
                        loading = false;
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
                        LogUtils.e(logEnabled, TAG, "error:-1:" + t.getMessage());
                    });
        }
    }

    /**
     * 加载更多的音频信息
     *
     * @param keyword 搜索的关键词
     */
    private void loadAudioMore(String keyword) {
        if (!loading && !noMore) {
            loading = true;
            Observable.just(true)
                    .observeOn(Schedulers.io())
                    .flatMap(input -> MusicResManager.getInstance().getAudiosByTitle(keyword, 15, page))
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        loading = false;
                        if (list != null && list.size() > 0) {
                            audioList.addAll(list);
                            for (int i = 0; i < list.size(); i++) {
                                // Numbering assumes 15 per page: on page 2 the first item gets (2
                                // - 1) * 15 + 0 + 1 = 16.
                                AudioItem item = new AudioItem(list.get(i), this, (page - 1) * 15 + i + 1);
                                item.setListener(this);
                                adapter.addItem(item);
                            }
                            page++;
                            adapter.notifyChanged();
                        } else {
                            noMore = true;
                            refreshLayout.setLoadMore(false);
                            adapter.addItem(new EndItem());
                            adapter.notifyChanged();
                        }
                        refreshLayout.f();
                    }, t -> {
                        refreshLayout.f();
                        loading = false;
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
                        LogUtils.e(logEnabled, TAG, "error:-2:" + t.getMessage());
                    });
        }
    }

    /**
     * Sends a play command and shows the result in a dialog, but only while the screen is resumed;
     * a null or false result counts as failure. The behaviour is reported before the online check,
     * so it is reported even when nothing is sent.
     */
    private void sendPlayCommandWithFeedback(String command, long id) {
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        if (FuncUtils.checkRobotOnline(this)) {
            // onError() is called before the request, and onDisconnected() is called when the
            // request ends, whatever the outcome.
            onError();
            CcRequests.play(Cc.EMediaType.E_Audio, categoryId + "@" + albumId + "@" + id, command)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onDisconnected();
                        if (result == null || !result) {
                            if (isResumed) {
                                new AlertDialog(this, -2).setPositiveListener(Dialog::dismiss)
                                        .setMessage(getString(R.string.fail))
                                        .show();
                            }
                        } else {
                            if (isResumed) {
                                new AlertDialog(this, -3).setPositiveListener(Dialog::dismiss)
                                        .setMessage(getString(R.string.success))
                                        .show();
                            }
                        }
                    }, t -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, TAG, "error:-7:" + t.getMessage());
                    });
        }
    }

    /**
     * Sends the same request as sendPlayCommandWithFeedback but shows no dialog. The pause button
     * uses it.
     */
    private void sendPlayCommand(String command, long id) {
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        if (FuncUtils.checkRobotOnline(this)) {
            onError();
            CcRequests.play(Cc.EMediaType.E_Audio, categoryId + "@" + albumId + "@" + id, command)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onDisconnected();
                    }, t -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, TAG, "error:-7:" + t.getMessage());
                    });
        }
    }

    /**
     * Runs at start and again for each further page, so the album header is parsed and its covers
     * loaded again on every call. A null action passes the first check but matches neither branch,
     * so only the title is set.
     */
    private void loadFromIntent() {
        if (Objects.equals(getIntent().getAction(), "") || getIntent().getExtras() == null)
            return;
        Bundle bundle = getIntent().getExtras();
        titleView.setText(bundle.getString("title"));
        if (Objects.equals(getIntent().getAction(), actionAlbumId)) {
            String albumJson = bundle.getString("data");
            Log.i(TAG, "album: " + albumJson);
            // The "data" extra holds the AlbumBean JSON written by MusicAlbumActivity.
            AlbumBean album = gson.fromJson(albumJson, AlbumBean.class);
            headLayout.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(album.albumCoverUrl)
                    .transform(new ImageTransforms.RoundedCornersTransform(this, 4))
                    .into(coverView);
            nameView.setText(album.albumTitle);
            descriptionView.setText(album.description);
            // The same cover is also loaded into the popup's ivAlbum.
            Glide.with(this)
                    .load(album.albumCoverUrl)
                    .transform(new ImageTransforms.RoundedCornersTransform(this, 4))
                    .into(ivAlbum);
            // Audios are fetched by the albumUid taken from the JSON, not by the albumId field.
            loadAlbumAudios(album.albumUid);
        } else if (Objects.equals(getIntent().getAction(), actionAudioMore)) {
            String audioName = bundle.getString("data");
            headLayout.setVisibility(View.GONE);
            // Search results have no header, so the list gets top padding instead.
            audioRecycler.setPadding(0, 24, 0, 0);
            loadAudioMore(audioName);
        }
    }

    @BindView(R.id.iv_album)
    ImageView ivAlbum;

    @BindView(R.id.rl_music_popup)
    RelativeLayout rlMusicPopup;

    @BindView(R.id.tv_audio_name)
    TextView tvAudioName;

    @BindView(R.id.tv_audio_play_text)
    TextView tvAudioPlayText;

    @BindView(R.id.iv_pause)
    ImageView ivPause;

    @BindView(R.id.rate_level)
    ImageView rateLevel;

    /**
     * Null until a single item is sent. It is set by onItemClick and replaced by iv_last and
     * iv_next with a fresh AudioItem built from audioList.
     */
    AudioItem currentItem;
    /**
     * Every loaded AudioBean in load order. Entries are only ever added.
     */
    List<AudioBean> audioList = new ArrayList<>();

    /**
     * Replaced in onItemClick's success path. showPlayingState starts it and the pause button
     * stops it.
     */
    AnimationDrawable rateAnimation;

    /**
     * Gives the popup its playing look: pause icon, visible playing text and a running rate
     * animation. It also sets playing to true.
     */
    private void showPlayingState() {

        ivPause.setImageResource(R.drawable.popup_pause);
        tvAudioPlayText.setVisibility(View.VISIBLE);
        rateAnimation.start();
        playing = true;
    }

    /**
     * Local preview of one item. First every other AudioItem in the adapter is marked as not
     * playing; the instanceof check skips the EndItem. Tapping the item that is already playing
     * resets the player. Otherwise its audioUrl is loaded and prepared, and an empty URL does
     * nothing.
     */
    @Override
    public void onPlay(AudioItem item) {
        for (int i = 0; i < adapter.getSize(); i++) {
            if (adapter.getItems().get(i) instanceof AudioItem) {
                AudioItem temp = (AudioItem) adapter.getItems().get(i);
                if (temp != item)
                    temp.setPlaying(false);
            }
        }
        if (item.getPlaying()) {
            player.reset();
        } else {
            if (!StringUtils.isEmpty(item.audioUrl)) {
                onError();
                // The item is marked as playing only by onStart, which also hides the
                // loading indicator. onError hides it and reports code -3.
                player.setDataSource(item.audioUrl).setListener(new MediaPlayerListener() {
                    @Override
                    public void onReset(MediaPlayer mp) {

                        item.setPlaying(false);
                    }

                    @Override
                    public void onStart(MediaPlayer mp, int duration) {
                        onDisconnected();
                        item.setPlaying(true);
                    }

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        item.setPlaying(false);
                    }

                    @Override
                    public void onError(MediaPlayer mp) {
                        onDisconnected();
                        item.setPlaying(false);
                        FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                    }
                });
                player.prepare();
            }
        }
    }

    /**
     * Sends a play request for one item, or for the whole list when item is null. After a
     * confirmed success, dismissing the dialog shows the popup for that item, or hides the popup
     * for play all.
     */
    @Override
    public void onItemClick(AudioItem item) {
        // Stored before the online check, so it changes even when no command is sent. "Play all"
        // keeps the item that a popup still showing refers to for previous and next.
        if (item != null) currentItem = item;
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        if (FuncUtils.checkRobotOnline(this)) {
            onError();
            // Play all uses audio id -1 and the literal name "null", so with both ids missing the
            // target is -1@-1@-1.
            long audioId = item == null ? -1 : item.data.id;
            CcRequests.play(Cc.EMediaType.E_Audio, categoryId + "@" + albumId + "@" + audioId, item == null ? "null" : item.data.name)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onDisconnected();
                        // A null or false result shows the failure dialog.
                        if (result == null || !result) {
                            if (isResumed) {
                                new AlertDialog(this, -2)
                                        .setPositiveListener(Dialog::dismiss)
                                        .setMessage(getString(R.string.fail))
                                        .show();
                            }
                        } else {
                            if (isResumed) {
                                new AlertDialog(this, -3)
                                        .setPositiveListener(dialog -> {
                                            dialog.dismiss();
                                            if (item != null) {
                                                rlMusicPopup.setVisibility(View.VISIBLE);
                                                tvAudioName.setText(item.data.name);
                                                tvAudioName.setSingleLine();
                                                tvAudioName.setSelected(true);
                                                // A new AnimationDrawable is created on each success
                                                // before showPlayingState starts it.
                                                rateAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.popup_rate_level);
                                                rateLevel.setImageDrawable(rateAnimation);
                                                showPlayingState();
                                            } else {
                                                rlMusicPopup.setVisibility(View.INVISIBLE);
                                            }
                                        })
                                        .setMessage(getString(R.string.success))
                                        .show();
                            }
                        }
                    }, t -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, TAG, "error:-7:" + t.getMessage());
                    });
        }
    }

    /**
     * Handles the popup controls. rl_music has no case of its own, so tapping it only logs audio
     * id -1.
     */
    @OnClick({R.id.iv_pause, R.id.rl_music, R.id.iv_last, R.id.iv_next})
    public void onClick(View view) {
        long audioId = -1;
        switch (view.getId()) {

            // Toggles on the playing flag. Pause sends STORY_PAUSE and shows the paused look; play
            // sends STORY_PLAY and shows the playing look. Without a current item the id sent is
            // -1.
            case R.id.iv_pause:
                if (playing) {
                    audioId = currentItem == null ? -1 : currentItem.data.id;
                    sendPlayCommand("STORY_PAUSE", audioId);
                    ivPause.setImageResource(R.drawable.popup_play);
                    tvAudioPlayText.setVisibility(View.INVISIBLE);
                    rateAnimation.stop();
                    playing = false;
                } else {
                    audioId = currentItem == null ? -1 : currentItem.data.id;
                    sendPlayCommand("STORY_PLAY", audioId);
                    showPlayingState();
                }
                break;
            case R.id.iv_last:
                // Finds the current audio in audioList by id and steps back one, staying put at
                // the first. Example: with ids [5, 8, 9] and 8 current the result is 5, and with 5
                // current it stays 5. If no id matches, currentItem is left as it was and the same
                // id is sent again.
                int l = 0;
                for (; l < audioList.size(); l++) {
                    if (audioList.get(l).id != currentItem.data.id) {
                        continue;
                    } else {
                        if (l == 0) {
                            // The new AudioItem is built with the two-argument constructor and
                            // gets no listener; only its id and name are read.
                            currentItem = new AudioItem(audioList.get(l), this);
                        } else {
                            currentItem = new AudioItem(audioList.get(l - 1), this);
                        }

                        break;
                    }
                }

                audioId = currentItem == null ? -1 : currentItem.data.id;
                // The command is empty, so only the target id changes. The result is shown in a
                // dialog.
                sendPlayCommandWithFeedback("", audioId);
                tvAudioName.setText(currentItem.data.name);
                showPlayingState();
                break;
            case R.id.iv_next:
                // Mirror of the previous button: it steps forward one and stays put at the last.
                // With ids [5, 8, 9], current 8 gives 9, and 9 stays 9.
                int j = 0;
                for (; j < audioList.size(); j++) {
                    if (audioList.get(j).id != currentItem.data.id) {
                        continue;
                    } else {
                        if (j == audioList.size() - 1) {
                            currentItem = new AudioItem(audioList.get(j), this);
                        } else {
                            currentItem = new AudioItem(audioList.get(j + 1), this);
                        }

                        break;
                    }
                }

                audioId = currentItem == null ? -1 : currentItem.data.id;
                sendPlayCommandWithFeedback("", audioId);
                tvAudioName.setText(currentItem.data.name);
                showPlayingState();
                break;
        }
        Log.i(TAG, "onClick: audioId=" + audioId);
    }

    /**
     * ButterKnife.bind runs before anything reads the bound popup fields. Both ids are read from
     * the intent before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_audio);
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        ButterKnife.bind(this);
        player = new MediaPlayerHelper().init(this);
        titleView = (TextView) findViewById(R.id.tv_audio_title);
        backView = (ImageView) findViewById(R.id.img_back);
        backView.setOnClickListener(clickListener);
        coverView = (ImageView) findViewById(R.id.img_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        audioSumView = (TextView) findViewById(R.id.tv_audio_sum);
        playAllButton = (Button) findViewById(R.id.btn_play_all);
        headLayout = (LinearLayout) findViewById(R.id.line_head);
        audioRecycler = (RecyclerView) findViewById(R.id.recycler_audio);
        gson = new Gson();
        adapter = new SimpleAdapter();
        audioRecycler.setLayoutManager(new LinearLayoutManager(this));
        audioRecycler.setAdapter(adapter);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setShowArrow(false);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setWaveShow(false);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void a(MaterialRefreshLayout materialRefreshLayout) {
                materialRefreshLayout.e();
            }

            @Override
            public void b(MaterialRefreshLayout materialRefreshLayout) {
                if (!noMore) {
                    loadFromIntent();
                }
            }
        });
        categoryId = getIntent().getLongExtra("categoryId", -1);
        // The album id is read as an int under the "albumId" key, with -1 as the default.
        albumId = getIntent().getIntExtra(actionAlbumId, -1);
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is null when onCreate finished early because needsEntryScreen was set.
        if (null != player) {
            player.release();
        }
    }
}
