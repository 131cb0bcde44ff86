package com.raldalix.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Static logger over android.util.Log. The boolean first argument is the caller's own switch: the
 * line is logged only when it is true. With persist set, the line is also appended to a daily
 * file under the log folder; log files older than KEEP_DAYS are deleted once per process, off the
 * caller's thread.
 */
public class LogUtils {

    private static final long KEEP_DAYS = 7;
    private static ExecutorService fileWriter;

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(boolean enabled, String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void i(boolean enabled, String tag, String msg, boolean persist) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
            if (persist) writeFile("I", tag, msg);
        }
    }

    public static void e(boolean enabled, String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void e(boolean enabled, String tag, String msg, boolean persist) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
            if (persist) writeFile("E", tag, msg);
        }
    }

    public static void w(boolean enabled, String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void logException(Throwable t, String tag) {
        ExceptionLogger.log(t, tag);
    }

    static String getLogDir() {
        File dir = new File(StorageUtils.getRootDir(), "log");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Appends one line to today's file. The first call also queues the cleanup of old files.
     */
    static synchronized void writeFile(String level, final String tag, final String msg) {
        if (fileWriter == null) {
            fileWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "LogUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
            fileWriter.execute(DeleteLogTask.getInstance());
        }
        final long time = System.currentTimeMillis();
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                + " " + level + "/" + tag + ": " + msg + "\n";
        fileWriter.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(getLogDir(), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)) + ".log");
                Writer writer = null;
                try {
                    writer = new FileWriter(file, true);
                    writer.write(line);
                } catch (IOException e) {
                    Log.w("LogUtils", "log file not written: " + e.getMessage());
                } finally {
                    FileUtils.closeQuietly(writer);
                }
            }
        });
    }

    /**
     * Deletes log files last written more than KEEP_DAYS days ago.
     */
    static void delFile() {
        File[] files = new File(getLogDir()).listFiles();
        if (files == null) return;
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(KEEP_DAYS);
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }
}
