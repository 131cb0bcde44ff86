// Stand-in for com.hyphenate.chat.EMMessageBody of the Hyphenate chat SDK: the content of a
// message. Each body writes itself to and reads itself from the JSON the stand-in stores messages
// in and carries them between accounts as.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EMMessageBody {

    abstract EMMessage.Type type();

    abstract void write(JSONObject json) throws JSONException;

    abstract void read(JSONObject json);

    static EMMessageBody create(EMMessage.Type type) {
        switch (type) {
            case TXT:
                return new EMTextMessageBody("");
            case IMAGE:
                return new EMImageMessageBody();
            case VIDEO:
                return new EMVideoMessageBody();
            case VOICE:
                return new EMVoiceMessageBody();
            default:
                throw new IllegalArgumentException("type " + type);
        }
    }

    static String str(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
