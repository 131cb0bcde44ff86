package com.raldalix.common.utils;

import rx.Observable;
import rx.Subscriber;

/**
 * Keeps url and path fixed; each call to call downloads again to the same path.
 */
final class DownloadAction implements Observable.OnSubscribe {

    private final String url;
    private final String path;

    private DownloadAction(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public static Observable.OnSubscribe create(String url, String path) {
        return new DownloadAction(url, path);
    }


    @Override
    public void call(Object o) {
        // The argument is cast to Subscriber; any other type throws ClassCastException.
        FileDownloadUtils.downloadTo(url, path, (Subscriber)o);
    }
}
