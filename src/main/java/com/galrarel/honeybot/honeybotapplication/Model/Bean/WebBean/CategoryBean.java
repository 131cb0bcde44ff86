/*
 * Album category that can pass between Android components as a Parcelable. Because the no-arg
 * constructor is private, instances come only from CategoryBean.change or from a Parcel.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专辑分类
 */


public class CategoryBean implements Parcelable {
    public int uid;
    public String cover;
    public String name;

    private CategoryBean() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: uid as an int, then cover, then name.
     * Changing one side alone corrupts the fields.
     */
    protected CategoryBean(Parcel in) {
        uid = in.readInt();
        cover = in.readString();
        name = in.readString();
    }

    /**
     * Used by the Android framework to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    public static CategoryBean change(CategoriesRawBean.DataBean bean) {
        CategoryBean category = new CategoryBean();
        category.uid = bean.UId;
        category.cover = bean.CoverUrl;
        category.name = bean.Name;
        return category;
    }


    @Override
    public String toString() {
        return "CategoryBean{" +
                "uid=" + uid +
                ", cover='" + cover + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(uid);
        dest.writeString(cover);
        dest.writeString(name);
    }
}
