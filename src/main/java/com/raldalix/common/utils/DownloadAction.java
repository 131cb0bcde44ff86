package com.raldalix.common.utils;

import b.d_2;
import b.i_2;

/**
 * Keeps url and path fixed; each call to a downloads again to the same path.
 */
final class DownloadAction implements d_2.a_2 {

    private final String url;
    private final String path;

    private DownloadAction(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public static d_2.a_2 create(String url, String path) {
        return new DownloadAction(url, path);
    }


    @Override
    public void a(Object o) {
        // The argument is cast to i_2; any other type throws ClassCastException.
        FileDownloadUtils.downloadTo(url, path, (i_2)o);
    }
}
