// Stand-in for com.hyphenate.chat.EMTextMessageBody of the Hyphenate chat SDK: a text message.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class EMTextMessageBody extends EMMessageBody {
    private String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.TXT;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("text", message);
    }

    @Override
    void read(JSONObject json) {
        message = json.optString("text", "");
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
