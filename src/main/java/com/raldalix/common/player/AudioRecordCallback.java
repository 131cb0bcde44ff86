package com.raldalix.common.player;

/**
 * Callbacks of AudioRecordHelper, all on the main thread.
 */
public interface AudioRecordCallback {

    /**
     * Recording has really started (after the start delay) and the file is open.
     */
    void onFileReady(String filePath);

    /**
     * The countdown to the maximum length begins; countdown is its length in seconds.
     */
    void onRecordingStart(String filePath, int countdown);

    /**
     * One countdown tick: value seconds left of total.
     */
    void onRecordingProgress(String filePath, int total, int value);

    /**
     * Input level in dB (about 30 for a quiet room, 80 and more for loud speech), every 100 ms.
     */
    void onLevel(double db);

    /**
     * Recording ended by stop() or at the maximum length. durationSeconds is 0 for less than
     * one second. A file of only the 44-byte header holds no sound.
     */
    void onFinished(String filePath, int durationSeconds);

    void onError(String filePath, String errorInfo);
}
