/*
 * Lets the user pick a voice effect, switch voice changing on or off, and hold a button to record
 * speech that is converted with the chosen tempo, pitch and rate and then played back. Holding the
 * button starts VoiceRecorder.recordAndConvert on an io thread, and its integer results drive the
 * RecordingDialog level meter, a toast, playback at 0 and a reset at -1. Sliding the finger up far
 * enough marks the take as cancelled, which stops level updates and playback. Picking an option
 * looks up its parameters in VoiceEffectPresets, stores the index per user, and reconverts
 * tempFilePath into a new file that plays once it is ready.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.raldalix.common.player.MediaPlayerHelper;
import com.raldalix.common.player.MediaPlayerListener;
import com.raldalix.common.ui.PositionedToast;
import com.raldalix.common.utils.DensityUtils;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.ScreenUtils;
import com.raldalix.common.utils.SpUtils;
import com.raldalix.common.utils.StorageUtils;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.Activity.BaseActivity;
import com.galrarel.honeybot.honeybotapplication.View.widget.RecordingDialog;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.protocol.VoiceRecorder;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SoundTouchSettingActivity extends BaseActivity {

    private RecordingDialog recordDialog;
    private VoiceRecorder voiceChanger;
    private PositionedToast toast = null;
    /**
     * True from a press until the recording stream reports -1, fails or completes; a press while
     * it is true is ignored.
     */
    private boolean recording = false;
    /**
     * Set while the finger is in the slide-to-cancel zone; it is cleared on -1, an error or
     * completion, not on release.
     */
    private boolean cancelled = false;
    /**
     * Output of the latest recording or reconversion; each one gets a new timestamp name, so
     * earlier files are not overwritten.
     */
    private String recordFilePath;
    private String tempFilePath;
    private MediaPlayerHelper audioPlayer;

    // SoundTouch 参数 (默认: 无效果)
    private float tempo = 1.0f;
    /**
     * Pitch shift in semitones, where 0 means no shift.
     */
    private float pitchSemitones = 0f;
    private float rate = 1.0f;

    /**
     * Shared by the handlers below through the recording and cancelled fields, which the stream
     * callbacks also read and reset.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps a second DOWN from starting a recording that overlaps the first.
                    if (recording) break;
                    recording = true;
                    recordDialog.showRecording();
                    recordFilePath = StorageUtils.getRootDir() + "/_" + System.currentTimeMillis() + ".wav";
                    // Results arrive on the main thread, and the subscription ends at onDestroy
                    // through bindUntilEvent.
                    voiceChanger.recordAndConvert(recordFilePath, tempo, pitchSemitones, rate)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                if (integer == -3) {
                                    toast.show();

                                    if (recordDialog.isShowing()) {
                                        recordDialog.dismiss();
                                    }
                                }

                                // Positive values are read as input levels and shown only while a
                                // recording is active.
                                if (integer > 0) {
                                    if (recording) {
                                        int level = 1;
                                        if (integer >= 80) {
                                            level = 10;
                                        } else if (integer <= 30) {
                                            level = 1;
                                        } else {
                                            // Maps 31 to 79 linearly onto levels 1 to 10 using
                                            // integer division; for example 55 gives 25*9/50+1 =
                                            // 5, and 79 gives 441/50+1 = 9.
                                            level = (integer - 30) * 9 / (80 - 30) + 1;
                                        }

                                        int finalLevel = level;
                                        runOnUiThread(() -> {
                                            if (!cancelled) {
                                                recordDialog.setVoiceLevel(finalLevel);
                                            }
                                        });
                                    }
                                }

                                // 0 means the converted file is ready; it plays unless the finger
                                // was lifted in the cancel zone.
                                if (integer == 0) {
                                    if (!cancelled) {
                                        audioPlayer.setDataSource(recordFilePath).prepare();
                                    }
                                }

                                // -1: recording or conversion failed and nothing more comes, so the
                                // dialog closes and the next press can record again.
                                if (integer == -1) {
                                    recording = false;
                                    cancelled = false;
                                    recordDialog.dismiss();
                                }
                            }, e -> {
                                // An error ends the stream, so the state is reset the same way as
                                // for -1.
                                recording = false;
                                cancelled = false;
                                recordDialog.dismiss();
                            }, () -> {
                                // Completion clears both flags but does not touch the dialog.
                                recording = false;
                                cancelled = false;
                            });
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (recording) {
                        int screenHeight = ScreenUtils.getScreenHeight(SoundTouchSettingActivity.this);
                        // Distance in pixels from the finger to the bottom edge of the screen; at
                        // 150dp or more, e.g. 450px on a density-3 screen, the take is marked
                        // cancelled.
                        float offset = screenHeight - event.getRawY();
                        if (offset >= DensityUtils.dipToPx(SoundTouchSettingActivity.this, 150.0F)) {
                            recordDialog.showReleaseToCancel();
                            cancelled = true;
                        } else {
                            // Moving back below the threshold restores the normal hint only once,
                            // as the finger leaves the cancelled state.
                            if (cancelled) {
                                recordDialog.showSlideToCancel();
                                cancelled = false;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (recording) {
                        // The dialog closes on release, while recording and cancelled stay set
                        // until the stream's -1, error or completion.
                        voiceChanger.stopRecording();
                        recordDialog.dismiss();
                    }
                    // performClick keeps click and accessibility handling working alongside the
                    // custom touch logic.
                    v.performClick();
                    break;
            }
            // Returning false lets the button's own touch handling run as well, so MOVE and UP
            // only keep arriving if that handling consumes DOWN.
            return false;
        }
    };

    /**
     * Saves the switch state under a key prefixed with the current user's uid, copies it into
     * AppState, logs it and reports the enable or disable event once.
     */
    private void setVoiceChangeEnabled(boolean enabled) {
        SpUtils.getInstance().putBoolean(AppState.currentUser.uid + "SP_UID_IS_OPEN_CHANGE_VOICE", enabled);
        AppState.isChangeVoiceOpen = enabled;
        LogUtils.w(logEnabled, localClassName, "voiceChangeStateChange:" + enabled);
        AccountManager.reportApkBehavior(this, enabled ? "CHANGE_VOICE_ENABLE" : "CHANGE_VOICE_DISABLE", "ONCE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When needsEntryScreen is set the screen closes immediately and nothing below is created;
        // onDestroy checks the same flag.
        if (AppState.needsEntryScreen) {
            finish();
            return;
        }

        setContentView(R.layout.activity_sound_touch_setting);
        findViewById(R.id.id_back).setOnClickListener(v -> finish());
        findViewById(R.id.voice).setOnTouchListener(touchListener);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewOptions);

        Switch toggleSettings = findViewById(R.id.swOpenChangeVoice);
        // The state is restored before the listener is attached, so doing so does not save or
        // report it a second time.
        toggleSettings.setChecked(AppState.isChangeVoiceOpen);

        toggleSettings.setOnCheckedChangeListener((buttonView, isChecked) -> setVoiceChangeEnabled(isChecked));

        // Lays the options out in three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        AdapterOptions commonAdapter = new AdapterOptions(getResources().getStringArray(R.array.activity_sound_touch_setting_options), this);
        recyclerView.setAdapter(commonAdapter);

        commonAdapter.setOptionClickListener(optionListener);
        recordDialog = new RecordingDialog(this);
        toast = new PositionedToast(this, Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_record_time_too_short, null);
        toast.setView(view, Gravity.CENTER);

        // Fixed path given to VoiceRecorder, which option clicks convert from again.
        tempFilePath = StorageUtils.getRootDir() + "/_temp.wav";
        voiceChanger = new VoiceRecorder(tempFilePath);
        audioPlayer = new MediaPlayerHelper().init(SoundTouchSettingActivity.this);
    }

    /**
     * Shows a loading indicator and stores the tapped index both per user and in AppState, where a
     * newly built AdapterOptions picks it up as its highlight. It then reconverts with that
     * preset's parameters.
     */
    private AdapterOptions.OptionClickListener optionListener = (adapter, view, position) -> {
        showLoading(getString(R.string.are_changeing_voice));
        SpUtils.getInstance().putInt(AppState.currentUser.uid + "SP_UID_CHANGE_CHANGE_VOICE_OPTION", position);
        AppState.changeVoiceOption = position;

        VoiceEffectPresets presets = new VoiceEffectPresets();
        float[] p = presets.getEffectParams(position);

        // These fields also feed the next recording made by holding the button.
        tempo = p[0];
        pitchSemitones = p[1];
        rate = p[2];

        recordFilePath = StorageUtils.getRootDir() + "/_" + System.currentTimeMillis() + ".wav";
        // Resets the player before the converted file is set as its new source.
        audioPlayer.reset();

        voiceChanger.convertFile(tempFilePath, recordFilePath, tempo, pitchSemitones, rate)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // The converted file is set as the source and prepared, and the listener
                    // closes the loading indicator.
                    if (integer == 0) {
                        audioPlayer.setDataSource(recordFilePath)
                                .setListener(new MediaPlayerListener() {
                                    @Override
                                    public void onReset(MediaPlayer mp) {
                                    }

                                    @Override
                                    public void onStart(MediaPlayer mp, int duration) {
                                        // The loading dialog shown above closes on start,
                                        // a player error, a -1 result, or an error.
                                        onDisconnected();
                                    }

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {

                                    }

                                    @Override
                                    public void onError(MediaPlayer mp) {
                                        onDisconnected();
                                    }
                                });
                        audioPlayer.prepare();
                    } else if (integer == -1) {
                        onDisconnected();
                    }
                }, e -> {
                    onDisconnected();
                });
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!AppState.needsEntryScreen) {
            if (voiceChanger != null) {
                voiceChanger.release();
            }

            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }
    }
}
