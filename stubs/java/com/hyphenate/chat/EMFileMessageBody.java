// Stand-in for com.hyphenate.chat.EMFileMessageBody of the Hyphenate chat SDK: a body with a file.
// localUrl is the file on this device, remoteUrl where the stand-in's hub keeps the uploaded copy
// (a file: URI), downloadStatus whether the local file has been fetched.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {

    public enum EMDownloadStatus {
        PENDING, DOWNLOADING, SUCCESSED, FAILED
    }

    String localUrl;
    String remoteUrl;
    String fileName;
    long fileLength;
    EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    EMFileMessageBody() {
    }

    EMFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        fileName = file.getName();
        fileLength = file.length();
        downloadStatus = EMDownloadStatus.SUCCESSED;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("localUrl", localUrl);
        json.put("remoteUrl", remoteUrl);
        json.put("fileName", fileName);
        json.put("fileLength", fileLength);
        json.put("download", downloadStatus.name());
    }

    @Override
    void read(JSONObject json) {
        localUrl = str(json, "localUrl");
        remoteUrl = str(json, "remoteUrl");
        fileName = str(json, "fileName");
        fileLength = json.optLong("fileLength", 0);
        downloadStatus = EMDownloadStatus.valueOf(json.optString("download", EMDownloadStatus.PENDING.name()));
    }
}
