// Stand-in for com.hyphenate.EMCallBack of the Hyphenate (Easemob) chat SDK: the result callback
// of login, logout, message send and attachment download. Called on the stand-in's hub thread.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
