// Stand-in for com.hyphenate.chat.EMVoiceMessageBody of the Hyphenate chat SDK: a voice message,
// its audio file and its length in seconds. A received voice file is fetched on arrival.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private int length;

    EMVoiceMessageBody() {
    }

    public EMVoiceMessageBody(File voiceFile, int duration) {
        super(voiceFile);
        this.length = duration;
    }

    /** Seconds. */
    public int getLength() {
        return length;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.VOICE;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("length", length);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        length = json.optInt("length", 0);
    }

    @Override
    public String toString() {
        return "voice:" + fileName + "," + length + "s";
    }
}
