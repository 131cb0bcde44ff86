/*
 * Typing a keyword and pressing Enter or the operate button runs startSearch, which clears the old
 * results and calls searchMusic. searchMusic fires two independent queries, and their callbacks
 * meet through the albumLoaded and audioLoaded flags; the button becomes clickable again only
 * after both have reported. Album results go to the top of resultAdapter and audio results to the
 * bottom, and the audio beans are also kept in audioList. Tapping an audio row previews it on the
 * phone through audioPlayer, while the send action goes through CcRequests.play. After a confirmed
 * send, the popup's previous, next and pause buttons work from currentItem and audioList.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.raldalix.common.player.ImageTransforms;
import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.StringUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.google.gson.Gson;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AudioBean;
import com.galrarel.honeybot.honeybotapplication.Model.Service.MusicResManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AlbumRowItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AudioItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.SearchResultItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen. It runs an album query and an audio query for the typed keyword and shows both
 * result groups in one list. A chosen audio can be sent to play through CcRequests.play, and
 * a popup then offers pause, previous and next.
 */
public class MusicSearchActivity extends BaseActivity {

    /**
     * Looked up with findViewById in onCreate rather than bound by ButterKnife; startSearch and
     * the search callbacks read and change them.
     */
    private EditText searchInput;
    private TextView searchOperate;
    private RecyclerView resultRecycler;
    private TextView noResultView;

    @BindView(R.id.rl_music_popup)
    RelativeLayout rlMusicPopup;
    @BindView(R.id.tv_audio_name)
    TextView tvAudioName;
    @BindView(R.id.iv_pause)
    ImageView ivPause;
    @BindView(R.id.iv_album)
    ImageView ivAlbum;

    /**
     * Read from the field in startSearch; item clicks pass it on as the title extra, and the more
     * clicks also pass it as data.
     */
    private String searchKeyword;
    private Gson gson;

    /**
     * Each search adds at most one album group, at index 0, and one audio group, at the end;
     * startSearch empties it.
     */
    private final SimpleAdapter resultAdapter = new SimpleAdapter();

    /**
     * Plays row previews on the phone; it stays null when onCreate finishes early, which onPause
     * and onDestroy check for.
     */
    private MediaPlayerHelper audioPlayer;

    private boolean firstLoad = true;
    /**
     * Three states per search: null until the album query reports, true when it returned albums,
     * false when it returned none or failed. audioLoaded works the same way, and both go back to
     * null once both are set.
     */
    private Boolean albumLoaded = null;
    private Boolean audioLoaded = null;

    /**
     * Used as Intent actions for the screens opened from the results; albumIdAction is also the
     * extra key that carries the album uid.
     */
    private final String albumMoreAction = "albumSearchMore";
    private final String albumIdAction = "albumId";
    private final String audioMoreAction = "audioMore";

    @BindView(R.id.rate_level)
    ImageView rateLevel;

    /**
     * Assigned only in the success dialog's positive listener; the popup controls start and stop
     * it.
     */
    AnimationDrawable animation;

    /**
     * Audio beans of the current search in result order, so previous and next can step through
     * them by id; cleared by startSearch.
     */
    List<AudioBean> audioList = new ArrayList<>();
    @BindView(R.id.tv_audio_play_text)
    TextView tvAudioPlayText;
    /**
     * The audio last sent through onAudioPlay, later replaced by previous and next; the popup
     * controls send its id.
     */
    AudioItem currentItem;

    /**
     * Popup pause button state: true shows the pause icon with the animation running, false shows
     * the play icon.
     */
    private boolean isPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        // When AppState.needsEntryScreen is set, the screen closes at once. The return keeps binding
        // and player setup from running, so audioPlayer stays null in that case.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }
        ButterKnife.bind(this);
        audioPlayer = new MediaPlayerHelper().init(this);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchOperate = (TextView) findViewById(R.id.tv_search_operate);
        resultRecycler = (RecyclerView) findViewById(R.id.recycler_search_result);
        noResultView = (TextView) findViewById(R.id.tv_no_result);

        gson = new Gson();

        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.setAdapter(resultAdapter);

        // The cursor returns when the field is tapped; startSearch hides it again.
        searchInput.setOnClickListener(view -> searchInput.setCursorVisible(true));

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Searches only on ACTION_DOWN, so one Enter press starts one search instead of
                // two, and not while the operate button is disabled by a search in flight.
                // Returning false still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN && searchOperate.isClickable()) {
                    startSearch();
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field turns the operate button into cancel and any text turns it into
                // search; the click handler below acts on whichever label is showing.
                if (searchInput.getText().toString().equals("")) {
                    searchOperate.setText(getString(R.string.music_search_cancel));
                } else {
                    searchOperate.setText(getString(R.string.music_search_operate));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Labels are compared with the current string resources; text that matches neither does
        // nothing.
        searchOperate.setOnClickListener(view -> {
            if (searchOperate.getText().toString().equals(getString(R.string.music_search_operate))) {
                startSearch();
            } else if (searchOperate.getText().toString().equals(getString(R.string.music_search_cancel))) {
                finish();
            }
        });
    }

    /**
     * Starts both queries at once without waiting. Either callback may run first, so each one
     * decides visibility and completion from both flags. Example: audio returns 3 items first
     * (audioLoaded true), then albums come back empty; the album callback sees audioLoaded true,
     * keeps the list visible, and because both flags are set it re-enables the button and resets
     * them.
     */
    private void searchMusic(String searchName) {
        // Both chains are bound to DESTROY, so their callbacks stop once the activity is
        // destroyed; results are handled on the main thread.
        Observable
                .just(true)
                .observeOn(Schedulers.io())
                .flatMap(ignore -> MusicResManager.getInstance().getAlbumsByTitle(searchName, 2, 1))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    // A null list and an empty list both count as no albums; the no-result text
                    // shows unless the audio query has already produced rows.
                    if (albums == null || albums.size() <= 0) {
                        albumLoaded = false;
                        if (Boolean.TRUE.equals(audioLoaded)) {
                            noResultView.setVisibility(View.GONE);
                            resultRecycler.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                            resultRecycler.setVisibility(View.GONE);
                        }
                    } else {
                        albumLoaded = true;
                        noResultView.setVisibility(View.GONE);
                        resultRecycler.setVisibility(View.VISIBLE);
                        synchronized (resultAdapter) {
                            SearchResultItem searchResultItem = new SearchResultItem(albums, this);
                            searchResultItem.setListener(itemListener);
                            // Index 0 keeps albums above the audio rows even when the audio reply
                            // arrived first.
                            resultAdapter.add(0, searchResultItem);
                            resultAdapter.refresh();
                        }
                    }
                    // Both queries have reported. This re-enables the button that startSearch
                    // disabled and resets the flags for the next search.
                    if (albumLoaded != null && audioLoaded != null) {
                        searchOperate.setClickable(true);
                        albumLoaded = null;
                        audioLoaded = null;
                    }
                }, e -> {
                    // The error path leaves list and no-result visibility as the other query set
                    // them.
                    LogUtils.e(logEnabled, localClassName, "error:-4:" + e.getMessage());
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                    // A failed query has reported without results, so the search still ends.
                    albumLoaded = false;
                    if (audioLoaded != null) {
                        searchOperate.setClickable(true);
                        albumLoaded = null;
                        audioLoaded = null;
                    }
                });

        Observable
                .just(true)
                .observeOn(Schedulers.io())
                .flatMap(ignore -> MusicResManager.getInstance().getAudiosByTitle(searchName, 6, 1))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audios -> {
                    // Same checks as the album callback, with the roles of the two flags swapped.
                    if (audios == null || audios.size() <= 0) {
                        audioLoaded = false;
                        if (Boolean.TRUE.equals(albumLoaded)) {
                            noResultView.setVisibility(View.GONE);
                            resultRecycler.setVisibility(View.VISIBLE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                            resultRecycler.setVisibility(View.GONE);
                        }
                    } else {
                        // Beans are stored before the row is added, so the popup's previous and
                        // next can find them by id.
                        audioList.addAll(audios);
                        audioLoaded = true;
                        noResultView.setVisibility(View.GONE);
                        resultRecycler.setVisibility(View.VISIBLE);
                        synchronized (resultAdapter) {
                            SearchResultItem searchResultItem = new SearchResultItem(audios, this);
                            searchResultItem.setListener(itemListener);
                            // Appending at size() keeps the audio rows after any album group.
                            resultAdapter.add(resultAdapter.size(), searchResultItem);
                            resultAdapter.refresh();
                        }
                    }
                    if (albumLoaded != null && audioLoaded != null) {
                        searchOperate.setClickable(true);
                        albumLoaded = null;
                        audioLoaded = null;
                    }
                }, e -> {
                    LogUtils.e(logEnabled, localClassName, "error:-4:" + e.getMessage());
                    FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
                    audioLoaded = false;
                    if (albumLoaded != null) {
                        searchOperate.setClickable(true);
                        albumLoaded = null;
                        audioLoaded = null;
                    }
                });
    }

    /**
     * Hides the cursor and keyboard, then searches the field's text. An empty keyword stops after
     * the clearing, so the list stays blank and the button stays clickable.
     */
    private void startSearch() {
        //再次搜索时记得清空数据
        resultAdapter.clear();
        resultAdapter.refresh();
        audioList.clear();
        searchInput.setCursorVisible(false);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        searchKeyword = searchInput.getText().toString();
        if (!searchKeyword.equals("")) {
            // Disabled here and re-enabled only once both queries report; the Enter key path
            // checks the same clickable state.
            searchOperate.setClickable(false);
            searchMusic(searchKeyword);
        }
    }

    /**
     * Row callbacks for both result groups; every SearchResultItem gets this listener when it is
     * created.
     */
    private SearchResultItem.SearchResultListener itemListener = new SearchResultItem.SearchResultListener() {
        @Override
        public void onAlbumSearchClick(AlbumRowItem item) {
            // Opens the album's audio screen: the title is the search keyword, albumIdAction
            // carries albumUid, and data carries the album bean as JSON.
            Intent intent = new Intent(MusicSearchActivity.this, MusicAudioActivity.class);
            intent.setAction(albumIdAction);
            intent.putExtra("title", searchKeyword);
            intent.putExtra(albumIdAction, item.data.albumUid);
            intent.putExtra("data", gson.toJson(item.data));
            startActivity(intent);
        }

        @Override
        public void onAudioClick(AudioItem item) {
            // Tells every result group to stop rows other than the tapped one before this row
            // starts or stops.
            for (int i = 0; i < resultAdapter.size(); i++) {
                if (resultAdapter.getItems().get(i) instanceof SearchResultItem) {
                    ((SearchResultItem) resultAdapter.getItems().get(i)).stopOthers(item);
                }
            }
            // A tap on a row that is already playing only resets the player.
            if (item.getPlaying()) {
                audioPlayer.reset();
            } else {
                // Rows without a URL are ignored. Each tap installs a new listener tied to this
                // row, so its callbacks change only this item's playing flag.
                if (!StringUtils.isEmpty(item.audioUrl)) {
                    onError();
                    audioPlayer.setDataSource(item.audioUrl).setListener(new MediaPlayerListener() {

                        @Override
                        public void onReset(MediaPlayer mediaPlayer) {
                            item.setPlaying(false);
                        }

                        @Override
                        public void onStart(MediaPlayer mediaPlayer, int duration) {
                            // Pairs with the onError() call before setDataSource. onError(mp) pairs
                            // with it as well.
                            onDisconnected();
                            item.setPlaying(true);
                        }

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            item.setPlaying(false);
                        }

                        @Override
                        public void onError(MediaPlayer mediaPlayer) {
                            onDisconnected();
                            item.setPlaying(false);
                            // The number after internet_busy tells which call failed: -3 for local
                            // playback here, -7 for CcRequests.play, -4 for the searches.
                            FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
                        }
                    });
                    audioPlayer.prepare();
                }
            }
        }

        @Override
        public void onAudioPlay(AudioItem item) {
            // Set before the online check, so currentItem changes even when the robot is offline
            // or the send fails.
            currentItem = item;
            AccountManager.reportApkBehavior(MusicSearchActivity.this, "SEND_MUSIC_PLAY", "ONCE");
            if (FuncUtils.checkRobotOnline(MusicSearchActivity.this)) {
                onError();
                // The target string is "-1@-1@" followed by the audio id, with the name as the
                // last argument; playAudio and sendPlayControl build it the same way.
                CcRequests.play(Cc.EMediaType.E_Audio, "-1@-1@" + item.data.id, item.data.name)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> {
                            onDisconnected();
                            if (success != null && success) {
                                // Dialogs appear only while the screen is resumed. A success reply
                                // that arrives in the background also skips the popup setup,
                                // because that setup lives in the dialog's positive listener.
                                if (isResumed) {
                                    new AlertDialog(MusicSearchActivity.this, -3)
                                            .setPositiveListener(dialog -> {
                                                dialog.dismiss();
                                                // Fills and shows the popup: the cover with rounded
                                                // corners, the name on one selected line, and a
                                                // freshly loaded level animation that
                                                // showPlayingState starts.
                                                Glide.with(MusicSearchActivity.this)
                                                        .load(item.coverUrl)
                                                        .transform(new ImageTransforms.RoundedCornersTransform(MusicSearchActivity.this, 4))
                                                        .into(ivAlbum);
                                                tvAudioName.setText(item.data.name);
                                                tvAudioName.setSingleLine();
                                                tvAudioName.setSelected(true);
                                                rlMusicPopup.setVisibility(View.VISIBLE);
                                                //设置动画
                                                animation = (AnimationDrawable) getResources().getDrawable(R.drawable.popup_rate_level);
                                                rateLevel.setImageDrawable(animation);
                                                showPlayingState();
                                            })
                                            .setMessage(getString(R.string.success))
                                            .show();
                                }
                            } else {
                                if (isResumed) {
                                    new AlertDialog(MusicSearchActivity.this, -2)
                                            .setPositiveListener(Dialog::dismiss)
                                            .setMessage(getString(R.string.fail))
                                            .show();
                                }
                            }
                        }, e -> {
                            onDisconnected();
                            FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                            LogUtils.e(logEnabled, localClassName, "error:-7:" + e.getMessage());
                        });
            }
        }

        @Override
        public void onMoreClick(SearchResultItem item) {
            // type 0: album results, type 1: audio results
            if (item.type == 0) {
                // Both branches pass the keyword as title and data; only the target screen and the
                // action differ.
                Intent intent = new Intent(MusicSearchActivity.this, MusicAlbumActivity.class);
                intent.setAction(albumMoreAction);
                intent.putExtra("title", searchKeyword);
                intent.putExtra("data", searchKeyword);
                startActivity(intent);
            } else if (item.type == 1) {
                Intent intent = new Intent(MusicSearchActivity.this, MusicAudioActivity.class);
                intent.setAction(audioMoreAction);
                intent.putExtra("title", searchKeyword);
                intent.putExtra("data", searchKeyword);
                startActivity(intent);
            }
        }
    };

    /**
     * Sends an audio id for the robot to play, as onAudioPlay does, but leaves currentItem and the
     * popup alone; previous and next call it with an empty name.
     */
    private void playAudio(String name, long id) {
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        if (FuncUtils.checkRobotOnline(this)) {
            onError();
            CcRequests.play(Cc.EMediaType.E_Audio, "-1@-1@" + id, name)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        onDisconnected();
                        if (success != null && success) {
                            if (isResumed) {
                                new AlertDialog(MusicSearchActivity.this, -3)
                                        .setPositiveListener(Dialog::dismiss)
                                        .setMessage(getString(R.string.success))
                                        .show();
                            }
                        } else {
                            if (isResumed) {
                                new AlertDialog(MusicSearchActivity.this, -2)
                                        .setPositiveListener(Dialog::dismiss)
                                        .setMessage(getString(R.string.fail))
                                        .show();
                            }
                        }
                    }, e -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, localClassName, "error:-7:" + e.getMessage());
                    });
        }
    }

    /**
     * The status string ("STORY_PAUSE" or "STORY_PLAY") goes in the name argument of play.
     * The reply only ends the loading state; no dialog is shown.
     */
    private void sendPlayControl(String status, long id) {
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        if (FuncUtils.checkRobotOnline(this)) {
            onError();
            CcRequests.play(Cc.EMediaType.E_Audio, "-1@-1@" + id, status)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> {
                        onDisconnected();
                    }, e -> {
                        onDisconnected();
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, localClassName, "error:-7:" + e.getMessage());
                    });
        }
    }

    /**
     * Switches the popup to its playing look. animation must already be assigned, and only the
     * success dialog's positive listener assigns it.
     */
    private void showPlayingState() {
        ivPause.setImageResource(R.drawable.popup_pause);
        tvAudioPlayText.setVisibility(View.VISIBLE);
        animation.start();
        isPlaying = true;
    }

    /**
     * Previous and next move currentItem within audioList and send the new id; pause toggles
     * between sending STORY_PAUSE and STORY_PLAY for the current id. rl_music falls through to
     * default and only logs.
     */
    @OnClick({R.id.iv_pause, R.id.rl_music, R.id.iv_last, R.id.iv_next})
    public void onClick(View view) {
        long id = -1;
        switch (view.getId()) {
            case R.id.iv_last:
                // Finds currentItem by id; at index 0 it stays on the first bean rather than
                // wrapping. Example: with ids 5, 8, 9, a current 8 gives 5 and a current 5 gives 5
                // again. An id not in audioList leaves currentItem unchanged.
                for (int i = 0; i < audioList.size(); i++) {
                    if (audioList.get(i).id == currentItem.data.id) {
                        if (i == 0) {
                            currentItem = new AudioItem(audioList.get(i), this);
                            break;
                        }
                        currentItem = new AudioItem(audioList.get(--i), this);
                        break;
                    }
                }
                if (currentItem != null)
                    id = currentItem.data.id;
                // The name is left empty; the popup shows the new name and the playing state at
                // once, without waiting for the reply.
                playAudio("", id);
                tvAudioName.setText(currentItem.data.name);
                showPlayingState();
                break;
            case R.id.iv_next:
                // Mirrors previous: the last bean stays selected, so with ids 5, 8, 9 a current 9
                // sends 9 again.
                for (int i = 0; i < audioList.size(); i++) {
                    if (audioList.get(i).id == currentItem.data.id) {
                        if (i == audioList.size() - 1) {
                            currentItem = new AudioItem(audioList.get(i), this);
                            break;
                        }
                        currentItem = new AudioItem(audioList.get(++i), this);
                        break;
                    }
                }
                if (currentItem != null)
                    id = currentItem.data.id;
                playAudio("", id);
                tvAudioName.setText(currentItem.data.name);
                showPlayingState();
                break;
            case R.id.iv_pause:
                // The icon and animation flip as soon as the control is sent, whatever the reply;
                // the next tap sends the opposite status.
                if (isPlaying) {
                    if (currentItem != null)
                        id = currentItem.data.id;
                    sendPlayControl("STORY_PAUSE", id);
                    ivPause.setImageResource(R.drawable.popup_play);
                    tvAudioPlayText.setVisibility(View.INVISIBLE);
                    animation.stop();
                    isPlaying = false;
                } else {
                    if (currentItem != null)
                        id = currentItem.data.id;
                    sendPlayControl("STORY_PLAY", id);
                    showPlayingState();
                }
                break;
            default:
                break;
        }
        // id stays -1 for rl_music and whenever no item is current.
        Log.i(localClassName, "onClick: audioId=" + id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null)
            audioPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen hides the popup and resets any phone preview; isPlaying keeps its
        // value.
        rlMusicPopup.setVisibility(View.INVISIBLE);
        if (audioPlayer != null)
            audioPlayer.reset();
    }
}
