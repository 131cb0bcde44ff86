/*
 * Records microphone audio to WAV through AudioRecordHelper and can reshape the result with
 * SoundTouch tempo, pitch-semitone and rate settings. recordAndConvert and convertFile report
 * progress as integer codes on an Observable. startRecording reports through a RecordListener set
 * beforehand with setListener. One recorder and one SoundTouch instance are shared by all these
 * paths. Each start call replaces the recorder's callback, so only the most recently started path
 * receives events, including those caused by stopRecording. release frees both helpers when the
 * object is no longer needed.
 */
package com.galrarel.honeybot.honeybotapplication.Model.protocol;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.raldalix.SoundTouch.SoundTouch;
import com.raldalix.common.player.AudioRecordCallback;
import com.raldalix.common.player.AudioRecordHelper;
import com.raldalix.common.utils.LogUtils;
import com.raldalix.common.utils.StorageUtils;
import com.galrarel.honeybot.honeybotapplication.View.Activity.SoundTouchSetting.VoiceEffectPresets;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

public class VoiceRecorder {
    /**
     * Reused across every recording; each start method installs a new callback on it before
     * calling start.
     */
    private AudioRecordHelper recorder;
    /**
     * Reused for each conversion; every conversion call sets tempo, pitch and rate again before
     * processing, so no setting carries over unintentionally.
     */
    private SoundTouch soundTouch;
    /**
     * Recording target and conversion input for recordAndConvert only; startRecording ignores it
     * and uses its own argument.
     */
    private String filePath;
    /**
     * Receives events only from startRecording; each callback checks it at call time, so while it
     * is null those events are dropped.
     */
    private RecordListener listener;
    /**
     * Computed once at construction under the storage root. Every instance therefore resolves to
     * the same file name for voice-changed recordings.
     */
    private String tempWavPath = StorageUtils.getRootDir() + "/THE_TEMP_WAV_FILE.wav";
    /**
     * Callback contract for startRecording. onCountdown gets the countdown value from the helper,
     * onProgress gets the elapsed duration rather than the total, and the convert callbacks fire
     * only when voice change is on.
     */
    public interface RecordListener {
        void onStart();
        void onLevel(double db);
        void onCountdown(int seconds);
        void onProgress(int current);
        void onFileSaved(String filePath, int durationSeconds);
        void onRecordEnd(int durationSeconds);
        void onError();
        void onConvertStart(int durationSeconds);
        void onConvertSuccess(int durationSeconds);
        void onConvertFail(int durationSeconds);
    }

    public VoiceRecorder(String filePath) {
        this.filePath = filePath;
        soundTouch = new SoundTouch();
        recorder = new AudioRecordHelper();
    }

    /**
     * Nothing happens until subscription; each subscriber re-registers the callback and restarts
     * recording. Emitted codes: -2 file ready, -3 countdown started, the truncated dB level while
     * recording, -1 on recording or conversion failure, and 0 followed by completion after
     * conversion succeeds.
     */
    public Observable<Integer> recordAndConvert(String path, float speedRate, float pitchRate, float toneRate) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                // Recording goes to the constructor path; the path argument is used only as the
                // conversion output.
                recorder.setWavFilePath(filePath);
                recorder.setCallback(new AudioRecordCallback() {
                    @Override
                    public void onFileReady(String filePath) {
                        LogUtils.i("Recorder", "onRecordStart," + filePath);
                        subscriber.onNext(-2);
                    }

                    @Override
                    public void onRecordingStart(String filePath, int countdown) {
                        //倒计时开始
                        subscriber.onNext(-3);
                    }

                    @Override
                    public void onRecordingProgress(String filePath, int total, int duration) {
                        //录音过程中
                    }

                    @Override
                    public void onFinished(String filePath, int duration) {
                        // When recording ends, the recorded file is converted with the caller's
                        // three factors and written to path.
                        Log.w("onRecordEnd",filePath);
                        //录音完成
                        soundTouch.setTempo(speedRate)
                                .setPitchSemitones(pitchRate)
                                .setRate(toneRate)
                                .process(VoiceRecorder.this.filePath, path, new SoundTouch.SoundTouchListener() {
                                    @Override
                                    public void onStart(String inputPath, String outputPath) {
                                        Log.e("SoundTouch-onStart", "input:" + inputPath + ",output:" + outputPath);
                                    }

                                    @Override
                                    public void onSuccess(String inputPath, String outputPath) {
                                        Log.e("SoundTouch-onSuccess", "input:" + inputPath + ",output:" + outputPath);
                                        subscriber.onNext(0);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onFail(String inputPath, String outputPath, int errCode) {
                                        Log.e("SoundTouch-onFail", "input:" + inputPath + ",output:" + outputPath + ",errCode:" + errCode);
                                        // Failure emits -1 but does not complete, so the stream
                                        // stays open.
                                        subscriber.onNext(-1);
                                    }
                                });
                    }

                    @Override
                    public void onLevel(double db) {
                        //录音过程中的音量
                        LogUtils.i("Recorder", "onRecordDBChange," + db);
                        // The level is truncated toward zero, so 42.7 dB emits 42.
                        subscriber.onNext((int) db);
                    }

                    @Override
                    public void onError(String filePath, String errorInfo) {
                        //录音出错
                        LogUtils.i("Recorder", "onRecordFail," + filePath + "," + errorInfo);
                        subscriber.onNext(-1);
                    }
                });
                // Starting the recorder last ensures the callback above is already installed when
                // the first events arrive.
                recorder.start();
            }
        });
    }
    /**
     * Converts an existing file without recording. It emits -2 when SoundTouch starts, 0 then
     * completion on success, and -1 without completion on failure.
     */
    public Observable<Integer> convertFile(String path,String targetPath, float speedRate, float pitchRate, float toneRate) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                soundTouch.setTempo(speedRate)
                        .setPitchSemitones(pitchRate)
                        .setRate(toneRate)
                        .process(path, targetPath, new SoundTouch.SoundTouchListener() {
                            @Override
                            public void onStart(String inputPath, String outputPath) {
                                Log.e("SoundTouch-onStart", "input:" + inputPath + ",output:" + outputPath);
                                subscriber.onNext(-2);
                            }

                            @Override
                            public void onSuccess(String inputPath, String outputPath) {
                                Log.e("SoundTouch-onSuccess", "input:" + inputPath + ",output:" + outputPath);
                                subscriber.onNext(0);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFail(String inputPath, String outputPath, int errCode) {
                                Log.e("SoundTouch-onFail", "input:" + inputPath + ",output:" + outputPath + ",errCode:" + errCode);
                                subscriber.onNext(-1);
                            }
                        });
            }
        });
    }
    /**
     * Only stops the helper; any event it reports afterwards goes to the callback installed by the
     * last start method.
     */
    public void stopRecording(){
        recorder.stop();
    }
    /**
     * Must be called before startRecording for events to be reported; it can be changed or cleared
     * mid-recording, since each callback reads the field when it fires.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
    /**
     * Records to wavPath, or with voice change on to the shared temp file tempWavPath and then
     * converts that into wavPath.
     */
    public void startRecording(String wavPath) {

        //变声开启时先录到临时文件，转换后输出到传入的路径
        if(!AppState.isChangeVoiceOpen) {
            recorder.setWavFilePath(wavPath);
        }else{
            recorder.setWavFilePath(this.tempWavPath);
        }
        // This replaces any callback left by recordAndConvert on the shared recorder.
        recorder.setCallback(new AudioRecordCallback() {
            @Override
            public void onFileReady(String filePath) {
                if(listener != null){
                    listener.onStart();
                }
                LogUtils.i("Recorder", "onRecordStart," + filePath);
            }

            @Override
            public void onRecordingStart(String filePath, int countdown) {
                //倒计时开始
                if(listener != null){
                    listener.onCountdown(countdown);
                }
            }

            @Override
            public void onRecordingProgress(String filePath, int total, int duration) {
                //录音过程中
                if(listener != null){
                    listener.onProgress(duration);
                }
            }

            @Override
            public void onFinished(final String filePath, final int duration) {
                //录音完成
                LogUtils.i("Recorder", "onRecordEnd," + filePath + "," + duration);
                if(listener != null){
                    // onRecordEnd always fires first; the saved-file notification follows directly
                    // without voice change, or only after conversion succeeds with it.
                    listener.onRecordEnd(duration);
                }
                // The flag is read again here, so it must not change between startRecording and
                // the end of the recording. Otherwise conversion would read tempWavPath even
                // though the audio went to wavPath.
                if(!AppState.isChangeVoiceOpen) {
                    if(listener != null){
                        listener.onFileSaved(filePath,duration);
                    }
                }else {
                    VoiceEffectPresets effect = new VoiceEffectPresets();
                    // The preset array is read by position: index 0 as tempo, 1 as pitch semitones
                    // and 2 as rate, for the option currently selected in AppState.
                    float[] effectParams = effect.getEffectParams(AppState.changeVoiceOption);
                    soundTouch.setTempo(effectParams[0])
                            .setPitchSemitones(effectParams[1])
                            .setRate(effectParams[2])
                            .process(VoiceRecorder.this.tempWavPath, wavPath, new SoundTouch.SoundTouchListener() {
                                @Override
                                public void onStart(String inputPath, String outputPath) {
                                    Log.e("SoundTouch-onStart", "input:" + inputPath + ",output:" + outputPath);
                                    if(listener != null){
                                        listener.onConvertStart(duration);
                                    }
                                }

                                @Override
                                public void onSuccess(String inputPath, String outputPath) {
                                    Log.e("SoundTouch-onSuccess", "input:" + inputPath + ",output:" + outputPath);
                                    if(listener != null){
                                        listener.onConvertSuccess(duration);
                                        // outputPath is the wavPath passed to startRecording, and
                                        // the duration is the recorded length, unchanged by the
                                        // tempo setting.
                                        listener.onFileSaved(outputPath,duration);
                                    }

                                }

                                @Override
                                public void onFail(String inputPath, String outputPath, int errCode) {
                                    Log.e("SoundTouch-onFail", "input:" + inputPath + ",output:" + outputPath + ",errCode:" + errCode);
                                    if(listener != null){
                                        // On conversion failure, onFileSaved is never called, so
                                        // the listener gets no file path for this recording.
                                        listener.onConvertFail(duration);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onLevel(double db) {
                //录音过程中的音量
                LogUtils.i("Recorder", "onRecordDBChange," + db);
                if(listener != null){
                    listener.onLevel(db);
                }
            }

            @Override
            public void onError(String filePath, String errorInfo) {
                //录音出错
                LogUtils.i("Recorder", "onRecordFail," + filePath + "," + errorInfo);
                if(listener != null){
                    // The listener receives no error detail; the helper's message is only logged
                    // above.
                    listener.onError();
                }
            }
        });
        recorder.start();
    }
    /**
     * Frees SoundTouch first and then the recorder; both are shared by every method, so no
     * recording or conversion should be running when this is called.
     */
    public void release() {
        soundTouch.release();
        recorder.release();
    }


}
