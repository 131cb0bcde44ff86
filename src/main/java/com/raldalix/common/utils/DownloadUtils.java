package com.raldalix.common.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import rx.Observable;
import rx.Subscriber;

/**
 * Downloads through the system DownloadManager and reports its status as a stream. Each stream
 * polls the download by id (blocking, so subscribe on an io scheduler), emits whenever the
 * status changes, completes after STATUS_SUCCESSFUL and fails on STATUS_FAILED or an unknown id.
 */
public class DownloadUtils {

    private static final long POLL_MILLIS = 500L;

    /**
     * Enqueues url into the public directory dirType as fileName. The first item comes right
     * after enqueue, so the caller learns the id before the download ends.
     */
    public static Observable<DownloadInfo> download(final Context context, final String url, final String dirType,
                                                    final String fileName, final String title, final String mimeType) {
        return Observable.create(new Observable.OnSubscribe<DownloadInfo>() {
            @Override
            public void call(Subscriber<? super DownloadInfo> subscriber) {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                        .setDestinationInExternalPublicDir(dirType, fileName)
                        .setTitle(title)
                        .setMimeType(mimeType)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                long id = manager.enqueue(request);
                poll(manager, id, subscriber);
            }
        });
    }

    /**
     * Follows a download enqueued earlier.
     */
    public static Observable<DownloadInfo> queryDownload(final Context context, final long downloadId) {
        return Observable.create(new Observable.OnSubscribe<DownloadInfo>() {
            @Override
            public void call(Subscriber<? super DownloadInfo> subscriber) {
                poll((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE), downloadId, subscriber);
            }
        });
    }

    private static void poll(DownloadManager manager, long id, Subscriber<? super DownloadInfo> subscriber) {
        int lastStatus = -1;
        try {
            while (!subscriber.isUnsubscribed()) {
                int status = queryStatus(manager, id);
                if (status == -1) {
                    subscriber.onError(new IllegalStateException("download " + id + " not found"));
                    return;
                }
                if (status != lastStatus) {
                    lastStatus = status;
                    subscriber.onNext(new DownloadInfo(id, status));
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    subscriber.onCompleted();
                    return;
                }
                if (status == DownloadManager.STATUS_FAILED) {
                    subscriber.onError(new IllegalStateException("download " + id + " failed"));
                    return;
                }
                Thread.sleep(POLL_MILLIS);
            }
        } catch (InterruptedException e) {
            // unsubscribed while waiting
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * The DownloadManager status of id, or -1 when there is no such download.
     */
    private static int queryStatus(DownloadManager manager, long id) {
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) return -1;
        try {
            if (!cursor.moveToFirst()) return -1;
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    public static class DownloadInfo {
        public final long downloadId;
        /**
         * One of the DownloadManager.STATUS_* values.
         */
        public final int status;

        public DownloadInfo(long downloadId, int status) {
            this.downloadId = downloadId;
            this.status = status;
        }
    }
}
