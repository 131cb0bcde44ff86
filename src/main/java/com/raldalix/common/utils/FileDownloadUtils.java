/*
 * Downloads a URL into a local file and returns whether the copy finished, either directly or as
 * an Observable. downloadRx wraps the work in a DownloadAction, which calls downloadTo on
 * subscription, and downloadTo reports downloadFile's result through onNext followed by
 * onCompleted.
 */
package com.raldalix.common.utils;

import rx.Observable;
import rx.Subscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 文件下载相关的工具类
 */
public class FileDownloadUtils {

    /**
     * 下载再完成
     */
    static void downloadTo(String path, String savePath, Subscriber subscriber) {
        // Runs on the subscribing thread and blocks it until the download ends.
        downloadAndComplete(path, savePath, subscriber);
    }

    /**
     * 下载文件
     */
    public static boolean downloadFile(String path, String savePath) {
        // Stays false unless every byte has been copied and both streams have been closed.
        boolean ret = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL url = new URL(path);
            is = url.openStream();
            File file = new File(savePath);
            if (!file.exists()) {
                // FileOutputStream below truncates an existing file, so any old contents are
                // replaced.
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1024-byte chunks and stops when read returns -1 at end of stream.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }

            is.close();
            os.close();
            ret = true;
        } catch (Exception e) {
            // Any failure (bad URL, network error, file error) is logged and ends in a false
            // result, with no exception reaching the caller.
            ExceptionLogger.log(e);
        } finally {
            // A failure part way leaves them open above; closing again after success does nothing.
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
        }

        return ret;
    }

    /**
     * 以被观察者的形式下载文件，结果为是否下载成功
     */
    public static Observable<Boolean> downloadRx(String url, String path) {
        return Observable.create(DownloadAction.create(url, path));
    }

    /**
     * 下载并，完成
     */
    private static void downloadAndComplete(String url, String path, Subscriber subscriber) {
        // The download finishes before onNext receives the result, and onCompleted is called only after that.
        boolean res = downloadFile(url, path);
        subscriber.onNext(res);
        subscriber.onCompleted();
    }
}
