/*
 * Shows the albums of one category, which the caller passes under the "SPECIAL" extra. It lets the
 * user send an album to the robot for playback and drives a local preview player with a seek bar
 * and a spinning disc. onCreate builds the views, the player and the list, then loads the albums
 * through WebApi. Each album row calls back into playAlbum through albumClickListener. The
 * playback listener and the play button share isPlaying, and the seek bar listener shares
 * isSeeking with onProgress. onDestroy resets and releases the player and stops the disc
 * animation.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import CC_Proto.Cc;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.dialog.alert.AlertDialog;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.AlbumBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.CategoryBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.SpacesItemDecoration;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.items.AlbumPlayItem;
import com.galrarel.honeybot.honeybotapplication.View.recyclerView.adapter.SimpleAdapter;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MusicDetailActivity extends BaseActivity {

    private TextView musicNameText;
    /**
     * Built once in initPreviewBar and reused: it starts on the disc view when the play button
     * starts play, and it is cancelled on pause, completion and destroy.
     */
    private RotateAnimation discRotation;
    private SimpleAdapter adapter;
    /**
     * Read from the "SPECIAL" intent extra. It stays null when the extra is missing, and then no
     * albums are requested.
     */
    private CategoryBean category;

    private View.OnClickListener backClickListener = v -> {
        // The back arrow and the push-all text share this listener, but only the back arrow's id
        // matches a case, so a tap on the other view falls to default and does nothing.
        switch (v.getId()) {
            case R.id.img_arrow_back:
                finish();
                break;
            default:
                break;
        }
    };

    private AlbumPlayItem.AlbumItemListener albumClickListener = new AlbumPlayItem.AlbumItemListener() {
        @Override
        public void onPlayClick(AlbumBean bean) {
            playAlbum(bean);
        }
    };

    private View previewBar;
    private SeekBar progressBar;

    /**
     * Both the player callbacks and the play button set this, so the button's next tap follows
     * whichever changed it last; for example, onCompletion sets it false, so the following tap
     * takes the prepare branch.
     */
    private boolean isPlaying = false;
    /**
     * True only while the user's finger is on the seek bar, from onStartTrackingTouch to
     * onStopTrackingTouch.
     */
    private boolean isSeeking = false;
    private MediaPlayerHelper musicPlayer;

    private View discView;
    private ImageButton playButton;

    private MediaPlayerListener playbackListener = new MediaPlayerListener() {
        @Override
        public void onReset(MediaPlayer mp) {
            isPlaying = false;
        }
        @Override
        public void onStart(MediaPlayer mp, int duration) {
            isPlaying = true;
            // The bar's maximum is the duration reported here, so its progress uses the same units
            // as the positions from onProgress and the value later passed to seekTo.
            progressBar.setMax(duration);
            progressBar.setProgress(0);
        }
        @Override
        public void onResume(MediaPlayer mp) {
            isPlaying = true;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            isPlaying = false;
            // Completion hides the preview bar, clears the title and stops the disc spin in one
            // step.
            previewBar.setVisibility(View.GONE);
            musicNameText.setText("");
            discRotation.cancel();
        }
        @Override
        public void onProgress(MediaPlayer mp, int progress) {
            // The position in seconds, every second of play (onBufferingUpdate brings the buffered
            // percentage). It is ignored while the user drags the bar, so the thumb does not jump
            // back under the finger. The drag ends in onStopTrackingTouch, which clears the flag.
            if (!isSeeking) {
                progressBar.setProgress(progress);
            }
        }
        @Override
        public void onPause(MediaPlayer mp) {
            isPlaying = false;
        }
        @Override
        public void onError(MediaPlayer mp) {
            isPlaying = false;
        }
    };

    /**
     * Reports the behaviour first, then sends the album only when FuncUtils.checkRobotOnline
     * passes; otherwise nothing is sent. The reply arrives on the main thread, and the
     * subscription ends when the activity is destroyed.
     */
    private void playAlbum(AlbumBean bean) {//请求机器人播放一个专辑
        AccountManager.reportApkBehavior(this, "SEND_MUSIC_PLAY", "ONCE");
        LogUtils.i(logEnabled, localClassName, "playToRobot:\n" + bean.toString());
        if (FuncUtils.checkRobotOnline(this)) {
            // onError runs before the request is sent, and onDisconnected runs in both the result
            // path and the error path, so each request reaches exactly one onDisconnected call.
            onError();

            // The media id joins the category id and the album uid with "@"; for example, category
            // 12 and album uid 345 give "12@345". The album title goes along as the third
            // argument.
            CcRequests.play(Cc.EMediaType.E_Audio,
                    bean.categoryIdOnInnerServer + "@" + bean.albumUid, bean.albumTitle)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        onDisconnected();
                        //判断推送结果
                        if (result != null && result) {
                            // Dialogs appear only while isResumed is true; otherwise the result is
                            // dropped without any message.
                            if (isResumed) {
                                new AlertDialog(this, -3)
                                        .setOnConfirmListener(Dialog::dismiss).setContent(getString(R.string.success)).show();
                            }
                        } else {
                            if (isResumed) {
                                new AlertDialog(this, -2)
                                        .setOnConfirmListener(Dialog::dismiss).setContent(getString(R.string.fail)).show();
                            }
                        }
                    }, error -> {
                        onDisconnected();
                        // The "-7" suffix, repeated in the log line, marks this request's failure
                        // apart from the other codes used on these screens.
                        FuncUtils.showToast(getString(R.string.internet_busy) + "-7");
                        LogUtils.e(logEnabled, localClassName, "error:-7:" + error.getMessage());
                    });
        }
    }

    /**
     * This must run after setContentView because it looks up the views. musicPlayer is created
     * later in onCreate, but it is only read inside the click and seek listeners, which fire after
     * onCreate returns.
     */
    private void initPreviewBar() {
        previewBar = findViewById(R.id.preview_bar);
        progressBar = (SeekBar) findViewById(R.id.progress);
        discView = findViewById(R.id.img_disc);
        playButton = (ImageButton) findViewById(R.id.btn_control);
        musicNameText = (TextView) findViewById(R.id.txt_music_name);

        // The disc turns about its own centre (0.5, 0.5 relative to itself), one full turn per
        // 1000 ms. It repeats forever (Animation.INFINITE), and the linear interpolator
        // keeps the speed constant.
        discRotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        discRotation.setDuration(1000);
        discRotation.setRepeatCount(Animation.INFINITE);
        discRotation.setInterpolator(new LinearInterpolator());

        //控制按钮
        playButton.setOnClickListener(v -> {
            // A tap while playing pauses the player, shows the play icon and stops the spin;
            // otherwise the tap calls prepare, shows the pause icon and starts the spin.
            if (isPlaying) {
                isPlaying = false;
                musicPlayer.pause();
                playButton.setImageResource(R.drawable.svg_play_black);
                discRotation.cancel();
            } else {
                isPlaying = true;
                musicPlayer.prepare();
                playButton.setImageResource(R.drawable.svg_pause);
                discView.startAnimation(discRotation);
            }
        });

        //拖动进度条
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // The final thumb position is used as the seek target, in the units set by setMax
                // in onStart.
                musicPlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When needsEntryScreen is set, the activity finishes without inflating a layout. All views,
        // the adapter and the player then stay null. onDestroy checks the same flag.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            setContentView(R.layout.activity_music_detail);
            findViewById(R.id.img_arrow_back).setOnClickListener(backClickListener);
            findViewById(R.id.txt_push_all).setOnClickListener(backClickListener);
            initPreviewBar();

            // The list starts empty, and album rows are appended when the WebApi request returns.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new SpacesItemDecoration(
                    DensityUtils.dp2px(this, 8.0F)));
            adapter = new SimpleAdapter();
            recyclerView.setAdapter(adapter);

            //初始化音乐播放器
            musicPlayer = new MediaPlayerHelper();
            musicPlayer.init(this);
            musicPlayer.setListener(playbackListener);

            // The parcelable is only read when the intent carries extras; MusicMainActivity puts
            // the category under "SPECIAL".
            if (getIntent().getExtras() != null) {
                category = getIntent().getParcelableExtra("SPECIAL");
                if (category != null) {
                    ((TextView) findViewById(R.id.txt_special_title)).setText(category.name);
                    ImageView imageView = (ImageView) findViewById(R.id.img_special_url);
                    // Glide loads the cover into the header image asynchronously.
                    Glide.with(this).load(category.cover).into(imageView);

                    WebApi.getAlbumList(category.uid)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(list -> {
                                // A null or empty list leaves the adapter untouched. Otherwise
                                // every album becomes a row wired to albumClickListener, and the
                                // list is redrawn once after the loop.
                                if (list != null && list.size() > 0) {
                                    for (AlbumBean bean : list) {
                                        AlbumPlayItem item = new AlbumPlayItem(bean, this);
                                        item.setListener(albumClickListener);
                                        adapter.addItem(item);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }, error -> {
                                // The "-0" suffix in the log and the toast identifies a failed
                                // album-list request.
                                LogUtils.e(logEnabled, localClassName, ":-0:" + error.getMessage());
                                FuncUtils.showToast(getString(R.string.internet_busy) + ":-0");
                            });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This mirrors the branch in onCreate. When needsEntryScreen is set, nothing was created, so
        // nothing is released.
        if (AppState.needsEntryScreen) {
            finish();
        } else {
            // The flag is read again here rather than remembered from onCreate, so the null checks
            // cover a change to it in between. reset is called before release.
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
            }
            if (discRotation != null) {
                discRotation.cancel();
            }
        }
    }
}
