/*
 * Flattens album records from two raw response shapes into one view object. The overloaded change
 * factories do the work, and each copies only the fields its source provides.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class AlbumBean {
    public int categoryIdOnInnerServer;
    public int albumUid;
    public String albumTitle;
    public String albumCoverUrl;
    private long categoryId;
    public String description;

    /**
     * Maps category, id, title and cover from the first raw shape. categoryId and description stay
     * at their defaults.
     */
    public static AlbumBean change(AlbumRawBean.DataBean bean) {
        AlbumBean album = new AlbumBean();
        album.categoryIdOnInnerServer = bean.CategoryId;
        album.albumUid = bean.UId;
        album.albumTitle = bean.Name;
        album.albumCoverUrl = bean.CoverUrl;
        return album;
    }

    public static AlbumBean change(AlbumRawTuringBean.Content bean) {
        AlbumBean album = new AlbumBean();
        album.categoryId = bean.categoryId;
        // Narrowing cast: an id above Integer.MAX_VALUE wraps around, while one such as 37 maps to
        // 37 unchanged.
        album.albumUid = (int) bean.id;
        album.description = bean.description;
        if (null != bean.name) {
            album.albumTitle = bean.name;
        }
        if (null != bean.picCover) {
            album.albumCoverUrl = bean.picCover;
        }
        return album;
    }


    @Override
    public String toString() {
        return "AlbumBean{" +
                "categoryIdOnInnerServer=" + categoryIdOnInnerServer +
                ", albumUid=" + albumUid +
                ", albumTitle='" + albumTitle + '\'' +
                ", albumCoverUrl='" + albumCoverUrl + '\'' +
                '}';
    }
}
