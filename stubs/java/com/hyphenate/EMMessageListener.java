// Stand-in for com.hyphenate.EMMessageListener of the Hyphenate chat SDK: new messages from other
// accounts, delivered on the stand-in's hub thread after they are stored in their conversation.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
