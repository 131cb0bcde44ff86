// Stand-in for com.hyphenate.EMConnectionListener of the Hyphenate chat SDK: the client's link to
// the chat service came up, or went down (errorCode from EMError, e.g. USER_LOGIN_ANOTHER_DEVICE
// when the same account logs in elsewhere).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
