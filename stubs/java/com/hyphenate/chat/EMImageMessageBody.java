// Stand-in for com.hyphenate.chat.EMImageMessageBody of the Hyphenate chat SDK: an image message.
// The thumbnail is the sender's thumbnail file when one was given, else the image itself; a
// received thumbnail is fetched on arrival, the full image only on downloadAttachment.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {
    String thumbnailUrl;
    String thumbnailLocalPath;

    EMImageMessageBody() {
    }

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public EMImageMessageBody(File imageFile, File thumbnailFile) {
        super(imageFile);
        if (thumbnailFile != null)
            thumbnailLocalPath = thumbnailFile.getAbsolutePath();
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.IMAGE;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("thumbnailUrl", thumbnailUrl);
        json.put("thumbnailLocalPath", thumbnailLocalPath);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        thumbnailUrl = str(json, "thumbnailUrl");
        thumbnailLocalPath = str(json, "thumbnailLocalPath");
    }

    @Override
    public String toString() {
        return "image:" + fileName;
    }
}
