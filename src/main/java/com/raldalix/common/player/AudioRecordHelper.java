/*
 * Records the microphone into a WAV file on a worker thread, one Session per start(). The session
 * sleeps the start delay, opens an AudioRecord, writes a 44-byte placeholder header, and then
 * reads 100 ms chunks until its stop flag is set or MAX_SECONDS is reached, writing the PCM and
 * posting a level and countdown ticks. Afterwards it rewrites the header with the real byte count
 * and posts onFinished, or onError on any failure. Each posted callback reads the callback field
 * only when the main thread runs it, so one cleared by release() drops deliveries that are still
 * queued.
 */
package com.raldalix.common.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a WAV file (16 kHz, mono, 16-bit PCM) on its own thread. start()
 * waits startDelayMillis first; a stop() within that delay records nothing and reports nothing.
 * Recording ends on stop() or after MAX_SECONDS, counting the last COUNTDOWN_SECONDS down.
 * Callbacks are delivered on the main thread.
 */
public class AudioRecordHelper {

    static final int SAMPLE_RATE = 16000;
    static final int MAX_SECONDS = 60;
    static final int COUNTDOWN_SECONDS = 10;
    private static final int HEADER_SIZE = 44;
    /**
     * Bytes per read, 100 ms of sound; each read reports a level.
     */
    private static final int CHUNK_BYTES = SAMPLE_RATE * 2 / 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written from any thread and read by runnables on the main thread.
     */
    private volatile AudioRecordCallback callback;
    private String wavFilePath;
    private int startDelayMillis = 0;
    /**
     * Holds the current unstopped session, or null after stop(); it is touched only inside
     * synchronized methods.
     */
    private Session session;

    public void setWavFilePath(String wavFilePath) {
        this.wavFilePath = wavFilePath;
    }

    public void setCallback(AudioRecordCallback callback) {
        this.callback = callback;
    }

    public void setStartDelayMillis(int startDelayMillis) {
        this.startDelayMillis = startDelayMillis;
    }

    /**
     * Starts recording to the path set last. Does nothing while a recording is running.
     */
    public synchronized void start() {
        // Only a live, unstopped session blocks a new one. After stop() the old thread may still
        // be closing its file while the new session starts.
        if (session != null && !session.stopRequested) return;
        // The path and delay are copied now, so later setter calls affect only the next start().
        session = new Session(wavFilePath, startDelayMillis);
        new Thread(session, "AudioRecordHelper").start();
    }

    public synchronized void stop() {
        if (session != null) {
            // The thread sees the flag only between reads or after the delay, so recording ends
            // within about one chunk.
            session.stopRequested = true;
            session = null;
        }
    }

    /**
     * Stops any recording; no callback comes after this.
     */
    public void release() {
        // The callback is cleared before stopping, so even this session's onFinished is not
        // delivered.
        callback = null;
        stop();
    }

    private final class Session implements Runnable {
        private final String path;
        private final int delayMillis;
        volatile boolean stopRequested;

        Session(String path, int delayMillis) {
            this.path = path;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            try {
                recordOnce();
            } finally {
                // This runs on every exit, including errors and early returns, so start() treats
                // this session as finished.
                stopRequested = true;   // lets start() begin the next recording
            }
        }

        private void recordOnce() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // An interrupt during the delay ends the session with no callback and no file.
                return;
            }
            // A stop() during the delay opens no recorder, creates no file and reports nothing.
            if (stopRequested) return;

            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord recorder;
            try {
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES * 2));
            } catch (RuntimeException e) {
                postError("AudioRecord: " + e.getMessage());
                return;
            }
            RandomAccessFile file = null;
            try {
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    postError("AudioRecord not initialized");
                    return;
                }
                file = new RandomAccessFile(path, "rw");
                // Truncating first removes any older content at this path; the 44 zero bytes
                // reserve room for the header, which can only be written once the data size is
                // known.
                file.setLength(0);
                file.write(new byte[HEADER_SIZE]);
                recorder.startRecording();
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    postError("AudioRecord did not start");
                    // On this and any later failure, the file keeps the zeroed header plus
                    // whatever PCM had been written, because writeHeader is skipped.
                    return;
                }
                postFileReady();
                long dataBytes = record(recorder, file);
                writeHeader(file, dataBytes);
                file.close();
                file = null;
                // The duration is truncated to whole seconds: 47,000 bytes at 32,000 bytes/s gives
                // 1, and anything under 32,000 gives 0.
                postFinished((int) (dataBytes / (SAMPLE_RATE * 2)));
            } catch (IOException | RuntimeException e) {
                postError(e.getClass().getSimpleName() + ": " + e.getMessage());
            } finally {
                try {
                    // This finally runs on every path after the recorder exists, so it is always
                    // stopped (if still recording) and released.
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) recorder.stop();
                } catch (IllegalStateException ignored) {
                }
                recorder.release();
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /**
         * Reads until stop() or the maximum length; returns the PCM byte count written.
         */
        private long record(AudioRecord recorder, RandomAccessFile file) throws IOException {
            short[] samples = new short[CHUNK_BYTES / 2];
            byte[] bytes = new byte[CHUNK_BYTES];
            long dataBytes = 0;
            long maxBytes = (long) MAX_SECONDS * SAMPLE_RATE * 2;
            int lastSecondsLeft = -1;
            // maxBytes is 60 × 32,000 = 1,920,000. Full 3200-byte chunks divide it exactly; short
            // reads can overshoot it by less than one chunk.
            while (!stopRequested && dataBytes < maxBytes) {
                int read = recorder.read(samples, 0, samples.length);
                if (read < 0) throw new IOException("AudioRecord.read returned " + read);
                double sum = 0;
                for (int n = 0; n < read; n++) {
                    // Each sample is stored little-endian, low byte first, as WAV requires.
                    bytes[n * 2] = (byte) samples[n];
                    bytes[n * 2 + 1] = (byte) (samples[n] >> 8);
                    sum += (double) samples[n] * samples[n];
                }
                file.write(bytes, 0, read * 2);
                dataBytes += read * 2;
                if (read > 0) {
                    double rms = Math.sqrt(sum / read);
                    // The level is 20·log10(rms); for example, an rms of 1000 gives 60 dB. An rms
                    // of 1 or less is reported as 0 so that the log is never taken of 0.
                    postLevel(rms > 1 ? 20 * Math.log10(rms) : 0);
                }
                // This is ceiling division. With 320,000 bytes left, (320,000 + 31,999) / 32,000
                // gives 10; with 316,800 left it is still 10, so no new tick fires until 288,000
                // bytes or fewer remain.
                int secondsLeft = (int) ((maxBytes - dataBytes + SAMPLE_RATE * 2 - 1) / (SAMPLE_RATE * 2));
                if (secondsLeft <= COUNTDOWN_SECONDS && secondsLeft != lastSecondsLeft) {
                    // On the first second inside the countdown window, onRecordingStart is posted
                    // ahead of its first tick.
                    if (lastSecondsLeft == -1) postCountdownStart();
                    lastSecondsLeft = secondsLeft;
                    postCountdownTick(secondsLeft);
                }
            }
            return dataBytes;
        }

        private void postFileReady() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onFileReady(path);
                }
            });
        }

        private void postCountdownStart() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onRecordingStart(path, COUNTDOWN_SECONDS);
                }
            });
        }

        private void postCountdownTick(final int secondsLeft) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onRecordingProgress(path, COUNTDOWN_SECONDS, secondsLeft);
                }
            });
        }

        private void postLevel(final double db) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onLevel(db);
                }
            });
        }

        private void postFinished(final int seconds) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onFinished(path, seconds);
                }
            });
        }

        private void postError(final String info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioRecordCallback cb = callback;
                    if (cb != null) cb.onError(path, info);
                }
            });
        }
    }

    /**
     * The 44-byte RIFF/WAVE header for dataBytes of PCM, written at the start of the file.
     */
    private static void writeHeader(RandomAccessFile file, long dataBytes) throws IOException {
        // 32,000 bytes per second, which is 16,000 mono samples of 2 bytes each.
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        putInt(h, 4, (int) (dataBytes + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);          // fmt chunk size
        putShort(h, 20, 1);         // PCM
        putShort(h, 22, 1);         // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);         // block align
        putShort(h, 34, 16);        // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        // The pointer is at the end of the data, so seeking back makes the write overwrite the
        // zeroed placeholder.
        file.seek(0);
        file.write(h);
    }

    private static void putAscii(byte[] b, int at, String s) {
        // Exactly four characters are written, matching every chunk tag used here.
        for (int n = 0; n < 4; n++) b[at + n] = (byte) s.charAt(n);
    }

    private static void putInt(byte[] b, int at, int v) {
        // Little-endian byte order, lowest byte first.
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
