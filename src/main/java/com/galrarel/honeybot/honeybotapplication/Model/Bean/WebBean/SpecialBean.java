/*
 * Featured topic item with picture, cover, type, title, platform and id, passed between Android
 * components as a Parcelable. The public no-arg constructor lets fields be filled directly, while
 * the Parcel constructor rebuilds them from writeToParcel's output.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题
 */


public class SpecialBean implements Parcelable {
    public String Pic;
    public String Cover;
    public int Type;    //1, 专辑;2云端童话;3爱启蒙;4 AR[专辑和AR都跳专辑详情]
    public String Title;
    public String Platform;
    public int Uid;

    public SpecialBean() {

    }

    /**
     * Reads in the order Pic, Cover, Type, Title, Platform, Uid, matching writeToParcel. Both
     * methods must change together, or strings and ints shift into the wrong fields.
     */
    protected SpecialBean(Parcel in) {
        Pic = in.readString();
        Cover = in.readString();
        Type = in.readInt();
        Title = in.readString();
        Platform = in.readString();
        Uid = in.readInt();
    }

    /**
     * Framework entry point for rebuilding SpecialBean objects and arrays from a Parcel.
     */
    public static final Creator<SpecialBean> CREATOR = new Creator<SpecialBean>() {
        @Override
        public SpecialBean createFromParcel(Parcel in) {
            return new SpecialBean(in);
        }

        @Override
        public SpecialBean[] newArray(int size) {
            return new SpecialBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(Pic);
        dest.writeString(Cover);
        dest.writeInt(Type);
        dest.writeString(Title);
        dest.writeString(Platform);
        dest.writeInt(Uid);
    }

    @Override
    public String toString()
    {
        return "SpecialBean{" +
                "Pic='" + Pic + '\'' +
                ", Cover='" + Cover + '\'' +
                ", Type=" + Type +
                ", Title='" + Title + '\'' +
                ", Platform='" + Platform + '\'' +
                ", Uid=" + Uid +
                '}';
    }
}
