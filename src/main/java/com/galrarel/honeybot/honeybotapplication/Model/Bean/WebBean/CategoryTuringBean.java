/*
 * Parcelable category built from a CategoriesRawTuringBean.Body by change(), which copies its id,
 * cover URL and name. The only other way to create one is from a Parcel.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专辑分类
 */


public class CategoryTuringBean implements Parcelable {
    public long uid;
    public String cover;
    public String name;

    private CategoryTuringBean() {

    }

    protected CategoryTuringBean(Parcel in) {
        // uid is a long here, so it is read with readLong and written with writeLong. The order
        // uid, cover, name must match writeToParcel exactly.
        uid = in.readLong();
        cover = in.readString();
        name = in.readString();
    }

    /**
     * Recreates instances from parcels written by writeToParcel.
     */
    public static final Creator<CategoryTuringBean> CREATOR = new Creator<CategoryTuringBean>() {
        @Override
        public CategoryTuringBean createFromParcel(Parcel in) {
            return new CategoryTuringBean(in);
        }

        @Override
        public CategoryTuringBean[] newArray(int size) {
            return new CategoryTuringBean[size];
        }
    };

    public static CategoryTuringBean change(CategoriesRawTuringBean.Body bean) {
        CategoryTuringBean category = new CategoryTuringBean();
        category.uid = bean.id;
        category.cover = bean.coverUrl;
        category.name = bean.name;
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
        // No file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(uid);
        dest.writeString(cover);
        dest.writeString(name);
    }
}
