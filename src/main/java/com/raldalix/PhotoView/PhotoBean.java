/*
 * Carries one picture's fields so that a list of them can travel through intent extras to the
 * photo viewer. writeToParcel and the Parcel constructor must read and write the same fields in
 * the same order: title, url, localPath, the downloadable byte, then description. Adding a field
 * means changing both.
 */
package com.raldalix.PhotoView;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture for PhotoViewActivity: a title, where to load it from (a local file is preferred
 * when it exists), whether it may be saved, and a description.
 */
public class PhotoBean implements Parcelable {

    public String title;
    public String url;
    public String localPath;
    public boolean downloadable;
    public String description;

    public PhotoBean(String title, String url, String localPath, boolean downloadable, String description) {
        this.title = title;
        this.url = url;
        this.localPath = localPath;
        this.downloadable = downloadable;
        this.description = description;
    }

    protected PhotoBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        localPath = in.readString();
        // The boolean is stored as a byte, 1 or 0. Any nonzero byte reads back as true.
        downloadable = in.readByte() != 0;
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR. createFromParcel rebuilds a bean through the matching
     * constructor, and newArray serves array unparceling.
     */
    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
