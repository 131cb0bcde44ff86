package com.raldalix.SoundTouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The voice changer over WAV files (16-bit PCM, any sample rate and channel count), in plain Java:
 * tempo (1.0 = unchanged, 2.0 = twice as fast, same pitch), pitch in semitones (0 = unchanged,
 * same length) and rate (1.0 = unchanged; speed and pitch together, as a faster or slower tape).
 * Pitch and rate are done by resampling, tempo and the length the resampling must give back by a
 * time-stretch that joins overlapping pieces of the sound where they match best (SOLA). The output
 * keeps the input's sample rate and channels.
 */
public class SoundTouch {

    /** The input is missing, unreadable or not a 16-bit PCM WAV file. */
    public static final int ERROR_INPUT = -1;
    /** Tempo or rate is not a positive number, or the pitch is not a number. */
    public static final int ERROR_PARAMETERS = -2;
    /** The output file could not be written. */
    public static final int ERROR_OUTPUT = -3;

    private static final int HEADER_SIZE = 44;

    public interface SoundTouchListener {
        void onStart(String inputFile, String outputFile);

        void onSuccess(String inputFile, String outputFile);

        void onFail(String inputFile, String outputFile, int errCode);
    }

    private float tempo = 1.0F;
    private float pitchSemitones = 0F;
    private float rate = 1.0F;

    public SoundTouch setTempo(float tempo) {
        this.tempo = tempo;
        return this;
    }

    public SoundTouch setPitchSemitones(float pitchSemitones) {
        this.pitchSemitones = pitchSemitones;
        return this;
    }

    public SoundTouch setRate(float rate) {
        this.rate = rate;
        return this;
    }

    /**
     * Processes inputFile into outputFile with the current settings. Runs on the calling thread
     * and calls the listener there: onStart, then onSuccess or onFail. The input and output may
     * be the same file.
     */
    public void process(String inputFile, String outputFile, SoundTouchListener listener) {
        float tempo = this.tempo, pitchSemitones = this.pitchSemitones, rate = this.rate;
        listener.onStart(inputFile, outputFile);
        if (!(tempo > 0) || !(rate > 0) || Float.isNaN(pitchSemitones) || Float.isInfinite(tempo)
                || Float.isInfinite(rate) || Float.isInfinite(pitchSemitones)) {
            listener.onFail(inputFile, outputFile, ERROR_PARAMETERS);
            return;
        }
        Wav wav;
        try {
            wav = Wav.read(new File(inputFile));
        } catch (IOException | RuntimeException e) {
            listener.onFail(inputFile, outputFile, ERROR_INPUT);
            return;
        }
        // Resampling by speed plays the sound speed times faster: pitch times speed, length over
        // speed. The stretch then brings the length to input / (tempo * rate).
        double speed = Math.pow(2, pitchSemitones / 12.0) * rate;
        double stretchTempo = tempo * rate / speed;
        float[][] samples = wav.samples;
        if (Math.abs(speed - 1) > 1e-6)
            samples = resample(samples, speed);
        if (Math.abs(stretchTempo - 1) > 1e-6)
            samples = stretch(samples, stretchTempo, wav.sampleRate);
        try {
            new Wav(wav.sampleRate, samples).write(new File(outputFile));
        } catch (IOException | RuntimeException e) {
            listener.onFail(inputFile, outputFile, ERROR_OUTPUT);
            return;
        }
        listener.onSuccess(inputFile, outputFile);
    }

    /** Nothing is held between calls; kept for the callers that free the processor. */
    public void release() {
    }

    // ---------------------------------------------------------------------------------------

    /** Reads the sound speed times faster (linear interpolation between samples). */
    static float[][] resample(float[][] in, double speed) {
        int n = in[0].length;
        int outLength = n == 0 ? 0 : (int) Math.floor((n - 1) / speed) + 1;
        float[][] out = new float[in.length][outLength];
        for (int j = 0; j < outLength; j++) {
            double at = j * speed;
            int i = (int) at;
            float frac = (float) (at - i);
            for (int c = 0; c < in.length; c++) {
                float a = in[c][i];
                float b = i + 1 < n ? in[c][i + 1] : a;
                out[c][j] = a + (b - a) * frac;
            }
        }
        return out;
    }

    /**
     * Changes the length to in / tempo at the same pitch. Pieces of `piece` samples are taken
     * from the input every `hop * tempo` samples and laid down every `hop` samples; each piece is
     * moved by up to `search` samples to where its start matches the end of the output so far
     * best, and the two are cross-faded over `overlap` samples.
     */
    static float[][] stretch(float[][] in, double tempo, int sampleRate) {
        int channels = in.length;
        int n = in[0].length;
        int target = (int) Math.round(n / tempo);
        int piece = Math.max(8, sampleRate * 40 / 1000);
        int overlap = Math.max(4, sampleRate * 10 / 1000);
        int search = Math.max(2, sampleRate * 12 / 1000);
        int hop = piece - overlap;
        float[][] out = new float[channels][target + piece];
        float[] mono = mix(in);

        int first = Math.min(piece, Math.min(n, target));
        for (int c = 0; c < channels; c++)
            System.arraycopy(in[c], 0, out[c], 0, first);
        int written = first;
        int inEnd = first;
        if (first == piece) {
            float[] tail = new float[overlap];
            for (int k = 1; ; k++) {
                int nominal = (int) Math.round(k * hop * tempo);
                if (written >= target || nominal + piece + search > n)
                    break;
                for (int i = 0; i < overlap; i++) {
                    float s = 0;
                    for (int c = 0; c < channels; c++) s += out[c][written - overlap + i];
                    tail[i] = s;
                }
                int start = bestMatch(mono, tail, Math.max(0, nominal - search), nominal + search);
                for (int c = 0; c < channels; c++) {
                    for (int i = 0; i < overlap; i++) {
                        float w = (i + 0.5f) / overlap;
                        int o = written - overlap + i;
                        out[c][o] = out[c][o] * (1 - w) + in[c][start + i] * w;
                    }
                    System.arraycopy(in[c], start + overlap, out[c], written, piece - overlap);
                }
                written += piece - overlap;
                inEnd = start + piece;
            }
        }
        // The rest of the input carries on where the last piece ended; silence if it runs out.
        for (int c = 0; c < channels; c++) {
            int more = Math.max(0, Math.min(target - written, n - inEnd));
            System.arraycopy(in[c], inEnd, out[c], written, more);
        }
        float[][] result = new float[channels][target];
        for (int c = 0; c < channels; c++)
            System.arraycopy(out[c], 0, result[c], 0, Math.min(target, out[c].length));
        return result;
    }

    /** The start in [from, to] where `mono` correlates best (normalised) with `tail`. */
    private static int bestMatch(float[] mono, float[] tail, int from, int to) {
        int best = from;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int s = from; s <= to && s + tail.length <= mono.length; s++) {
            double dot = 0, energy = 1e-9;
            for (int i = 0; i < tail.length; i++) {
                float v = mono[s + i];
                dot += v * tail[i];
                energy += v * v;
            }
            double score = dot / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    private static float[] mix(float[][] in) {
        if (in.length == 1)
            return in[0];
        float[] mono = new float[in[0].length];
        for (float[] channel : in)
            for (int i = 0; i < mono.length; i++) mono[i] += channel[i];
        return mono;
    }

    /** A 16-bit PCM WAV file as samples per channel (-32768..32767). */
    static final class Wav {
        final int sampleRate;
        final float[][] samples;

        Wav(int sampleRate, float[][] samples) {
            this.sampleRate = sampleRate;
            this.samples = samples;
        }

        static Wav read(File file) throws IOException {
            byte[] b = new byte[(int) file.length()];
            try (InputStream in = new FileInputStream(file)) {
                int got = 0, n;
                while (got < b.length && (n = in.read(b, got, b.length - got)) > 0) got += n;
                if (got < b.length) throw new IOException("short read");
            }
            if (b.length < 12 || !ascii(b, 0, "RIFF") || !ascii(b, 8, "WAVE"))
                throw new IOException("not a WAV file");
            int channels = 0, sampleRate = 0, bits = 0, format = 0;
            int pos = 12;
            while (pos + 8 <= b.length) {
                int size = le32(b, pos + 4);
                int body = pos + 8;
                if (ascii(b, pos, "fmt ") && size >= 16) {
                    format = le16(b, body);
                    channels = le16(b, body + 2);
                    sampleRate = le32(b, body + 4);
                    bits = le16(b, body + 14);
                } else if (ascii(b, pos, "data")) {
                    if ((format != 1 && format != 0xFFFE) || bits != 16 || channels < 1 || sampleRate < 1)
                        throw new IOException("not 16-bit PCM");
                    // A header written before the recording ended may give a wrong size: take
                    // what is there.
                    int length = size < 0 || body + (long) size > b.length ? b.length - body : size;
                    int frames = length / (2 * channels);
                    float[][] samples = new float[channels][frames];
                    for (int f = 0, at = body; f < frames; f++)
                        for (int c = 0; c < channels; c++, at += 2)
                            samples[c][f] = (short) le16(b, at);
                    return new Wav(sampleRate, samples);
                }
                if (size < 0) break;
                pos = body + size + (size & 1);
            }
            throw new IOException("no data");
        }

        void write(File file) throws IOException {
            int channels = samples.length, frames = samples[0].length;
            int dataBytes = frames * channels * 2;
            byte[] h = new byte[HEADER_SIZE];
            put(h, 0, "RIFF");
            put32(h, 4, 36 + dataBytes);
            put(h, 8, "WAVE");
            put(h, 12, "fmt ");
            put32(h, 16, 16);
            put16(h, 20, 1);
            put16(h, 22, channels);
            put32(h, 24, sampleRate);
            put32(h, 28, sampleRate * channels * 2);
            put16(h, 32, channels * 2);
            put16(h, 34, 16);
            put(h, 36, "data");
            put32(h, 40, dataBytes);
            byte[] data = new byte[dataBytes];
            for (int f = 0, at = 0; f < frames; f++)
                for (int c = 0; c < channels; c++, at += 2) {
                    int v = Math.round(samples[c][f]);
                    v = Math.max(-32768, Math.min(32767, v));
                    data[at] = (byte) v;
                    data[at + 1] = (byte) (v >> 8);
                }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs())
                throw new IOException("cannot create " + parent);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(h);
                out.write(data);
            }
        }

        private static boolean ascii(byte[] b, int at, String s) {
            if (at + s.length() > b.length) return false;
            for (int i = 0; i < s.length(); i++)
                if (b[at + i] != s.charAt(i)) return false;
            return true;
        }

        private static int le16(byte[] b, int at) {
            return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
        }

        private static int le32(byte[] b, int at) {
            return le16(b, at) | le16(b, at + 2) << 16;
        }

        private static void put(byte[] b, int at, String s) {
            for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
        }

        private static void put16(byte[] b, int at, int v) {
            b[at] = (byte) v;
            b[at + 1] = (byte) (v >> 8);
        }

        private static void put32(byte[] b, int at, int v) {
            put16(b, at, v);
            put16(b, at + 2, v >> 16);
        }
    }
}
