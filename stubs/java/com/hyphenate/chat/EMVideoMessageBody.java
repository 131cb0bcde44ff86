// Stand-in for com.hyphenate.chat.EMVideoMessageBody of the Hyphenate chat SDK: a video message,
// its video file, its thumbnail image, its length in seconds and its size. A received thumbnail
// is fetched on arrival (getLocalThumb stays null until then), the video only on
// downloadAttachment.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    String localThumb;
    String thumbnailUrl;
    private int duration;

    EMVideoMessageBody() {
    }

    public EMVideoMessageBody(String videoFilePath, String thumbPath, int duration, long videoFileLength) {
        super(new File(videoFilePath));
        this.localThumb = thumbPath;
        this.duration = duration;
        this.fileLength = videoFileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(String localThumb) {
        this.localThumb = localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    @Override
    EMMessage.Type type() {
        return EMMessage.Type.VIDEO;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        super.write(json);
        json.put("localThumb", localThumb);
        json.put("thumbnailUrl", thumbnailUrl);
        json.put("duration", duration);
    }

    @Override
    void read(JSONObject json) {
        super.read(json);
        localThumb = str(json, "localThumb");
        thumbnailUrl = str(json, "thumbnailUrl");
        duration = json.optInt("duration", 0);
    }

    @Override
    public String toString() {
        return "video:" + fileName + "," + duration + "s";
    }
}
