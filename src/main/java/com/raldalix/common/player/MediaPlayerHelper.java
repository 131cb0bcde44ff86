/*
 * Wraps one MediaPlayer that plays a file path or a resource id, and reports its state to a
 * MediaPlayerListener. Player callbacks reach the helper through forwarding listener classes set
 * in init. The helper updates its idle and stopped flags and posts notice tasks to the main
 * looper. Starting and resuming playback run on a single-thread executor, and a one-second RxJava
 * interval drives progress notices while playing. init must come before prepare, and release frees
 * the player, executor and handler.
 */
package com.raldalix.common.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import rx.Observable;
import rx.Subscription;

import com.raldalix.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 音乐播放处理类,以单线程的形式
 * 提供准备数据,播放以及暂停的时间控制
 *
 * @see MediaPlayerListener
 */
public class MediaPlayerHelper {
    private String tag = "MediaPlayerHelper";

    // 音乐播放对象
    private MediaPlayer mediaPlayer = null;

    // 回调接口
    private MediaPlayerListener listener = null;

    // 数据资源
    private String dataSource = null;

    /**
     * Application context kept from init; prepareData passes it back to init when the source is a
     * resource.
     */
    private Context context;

    // 播放标志
    private boolean idle = true;
    /**
     * idle means the player holds no prepared source, so prepareData must set one. stopped means
     * paused or ended, so prepareData resumes rather than pauses.
     */
    private boolean stopped = true;

    // 资源类型
    private int sourceType = 0;
    /**
     * Main-looper handler created in init and cleared in release; every listener notice is posted
     * through it.
     */
    private Handler handler;


    /**
     * 订阅计时器
     */
    private Subscription timeoutSubscription;

    private ExecutorService executor;

    /**
     * The executor is single-threaded, so start tasks run one at a time in the order queued.
     * release() shuts it down and sets it to null, and init() after a release creates a new one.
     */
    public MediaPlayerHelper() {
        prepared = true;
        this.executor = Executors.newSingleThreadExecutor();
    }

    private boolean prepared;

    /**
     * 空闲时设置数据源并异步准备,已停止时恢复播放,否则暂停
     */
    private void prepareData() {
        // With no source or no player, prepare does nothing.
        if (dataSource != null && mediaPlayer != null) {
            if (idle) {
                try {
                    // sourceType 0 treats dataSource as a file path and prepares asynchronously,
                    // ending in onPrepared; 1 rebuilds the player from a resource id through init.
                    switch (sourceType) {
                        case 0:
                            mediaPlayer.setDataSource(dataSource); // 文件路径
                            mediaPlayer.prepareAsync();
                            break;
                        case 1:
                            init(context);
                            break;
                    }
                } catch (Exception e) {
                    // A failed setDataSource or prepareAsync is only logged and leaves idle true,
                    // so the next prepare tries again.
                    LogUtils.logException(e, tag);
                }
            } else {
                // Once prepared, prepare toggles play and pause: the first call prepares and
                // plays, the second pauses and the third resumes.
                if (stopped) {
                    executor.execute(ResumePlaybackTask.create(this));
                    if (listener != null) {
                        handler.post(ResumeTask.create(this));
                    }
                } else pause();
            }
        }
    }

    final void onPrepared(MediaPlayer mp) {
        // Clearing both flags makes the next prepare call pause; start runs on the executor and
        // the duration notice runs on the main thread.
        idle = false;
        stopped = false;
        executor.execute(StartTask.create(this));

        if (listener != null) {
            handler.post(DurationTask.create(this));
        }
    }

    /**
     * 播放完成回调
     */
    final void onCompletion(MediaPlayer mp) {
        resetPlayer(mp);
    }

    private void resetPlayer(MediaPlayer mediaPlayer) {
        // The timer is cancelled first so no progress tick follows completion. After reset the
        // player has no source, hence idle is set to true.
        cancelTimeout();
        if (listener != null) {
            handler.post(CompletionTask.create(this));
        }
        idle = true;
        stopped = true;
        this.mediaPlayer.reset();
    }


    final boolean onError(MediaPlayer mp, int what, int extra) {
        cancelTimeout();
        if (listener != null) {
            handler.post(PlaybackErrorTask.create(this));
        }
        stopped = true;
        // Clearing dataSource makes prepare, seekTo, pause and reset do nothing until
        // setDataSource is called again.
        dataSource = null;
        return false;
    }

    final void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            handler.post(BufferingUpdateTask.create(this, mp, percent));
        }
    }

    final void dispatchBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(mp, percent);
    }

    /**
     * 计时回调,通知当前播放进度
     */
    void onTimeout(Long currentTime) {
        if (listener != null) {
            // The tick value is ignored; the progress task reads the player's position when it
            // runs.
            handler.post(ProgressTask.create(this));
        }
    }

    /**
     * 初始化播放器并设置监听
     *
     * @param context 主要用于资源的获取
     * @return MediaPlayerHelper
     */
    public MediaPlayerHelper init(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        // The executor is rebuilt only if release removed it.
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        switch (sourceType) {
            case 0:
                mediaPlayer = new MediaPlayer();
                break;
            case 1:
                // A resource source parses dataSource as an id; a non-numeric or null value throws
                // NumberFormatException.
                mediaPlayer = MediaPlayer.create(context, Integer.parseInt(dataSource));
                break;
        }
        MediaPlayer.OnPreparedListener preparedListener = PrepareListener.create(this);
        MediaPlayer.OnCompletionListener completionListener = CompletionListener.create(this);
        MediaPlayer.OnErrorListener errorListener = ErrorListener.create(this);
        MediaPlayer.OnBufferingUpdateListener bufferingListener = BufferingListener.create(this);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        return this;
    }


    /**
     * 停止计时
     */
    private void cancelTimeout() {
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed())
            timeoutSubscription.unsubscribe();
        timeoutSubscription = null;
    }

    final void firePause() {
        listener.onPause(mediaPlayer);
    }

    final void fireReset() {
        listener.onReset(mediaPlayer);
    }

    final void firePositionChanged() {
        // The position is in milliseconds and integer division truncates it, so 61500 becomes 61.
        listener.onProgress(mediaPlayer, mediaPlayer.getCurrentPosition() / 1000);
    }


    final void fireResume() {
        listener.onResume(mediaPlayer);
    }

    final void playAndTime() {
        mediaPlayer.start();
        startTimeout();
    }

    final void fireError() {
        listener.onError(mediaPlayer);
    }

    final void fireCompletion() {
        listener.onCompletion(mediaPlayer);
    }

    final void fireDuration() {
        // The duration in milliseconds is truncated to seconds, so 185999 becomes 185.
        listener.onStart(mediaPlayer, mediaPlayer.getDuration() / 1000);
    }

    final void playWithTimer() {
        mediaPlayer.start();
        startTimeout();
    }

    /**
     * 开始计时
     */
    private void startTimeout() {
        // The first tick comes one second after start and then every second on RxJava's
        // computation scheduler, until cancelTimeout unsubscribes.
        timeoutSubscription = Observable.interval(1L, TimeUnit.SECONDS).subscribe(ProgressAction.create(this));
    }

    /**
     * 设置文件路径作为数据源
     *
     * @param path 文件路径
     */
    public MediaPlayerHelper setDataSource(String path) {
        // An existing player is reset before switching paths; a null path only clears the stored
        // source.
        if (mediaPlayer != null && path != null) {
            reset();
        }
        this.sourceType = 0;
        dataSource = path;
        return this;
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    public MediaPlayerHelper reset() {
        cancelTimeout();
        if (dataSource != null && mediaPlayer != null) {
            if (listener != null) {
                handler.post(ResetTask.create(this));
            }
            // The player goes back to idle, so the next prepare sets the data source again;
            // stopped is left as it was.
            idle = true;
            mediaPlayer.reset();
        }
        return this;
    }


    @SuppressWarnings("unused")
    public MediaPlayerHelper seekTo(int position) {
        if (dataSource == null || mediaPlayer == null) return this;
        // Seconds become milliseconds and are clamped to the track length: with a 60000 ms track,
        // 90 becomes 60000 and -5 becomes 0.
        position = position * 1000;
        if (position <= 0) position = 0;
        if (position >= mediaPlayer.getDuration()) position = mediaPlayer.getDuration();
        mediaPlayer.seekTo(position);
        return this;
    }

    @SuppressWarnings("unused")
    public MediaPlayerHelper pause() {
        // The timer is cancelled even when nothing is playing; stopped and the pause notice change
        // only if playback was running.
        cancelTimeout();
        if (dataSource != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (listener != null) {
                    handler.post(PauseTask.create(this));
                }
                stopped = true;
            }
        }
        return this;
    }

    public MediaPlayerHelper prepare() {
        prepareData();
        return this;
    }

    public void release() {
        if (mediaPlayer != null) {
            // reset runs first so its notice is posted while the handler still exists; shutdown
            // still lets tasks already queued run.
            reset();
            cancelTimeout();
            executor.shutdown();
            executor = null;
            mediaPlayer.release();
            mediaPlayer = null;
            stopped = true;
            idle = true;
            handler = null;
        }
    }
}
