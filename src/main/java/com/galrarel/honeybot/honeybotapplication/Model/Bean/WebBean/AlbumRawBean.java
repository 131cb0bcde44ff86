/*
 * Response holder for an album list: a success flag, an error description and DataBean records.
 * AlbumBean.change(DataBean) turns each record into an AlbumBean.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

public class AlbumRawBean {

    /**
     * success : true
     * error_desc :
     */

    public boolean success;
    public String error_desc;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * CategoryId : 970
         * Name : 太阳和月亮
         * UId : 1029
         * update_time : 1497500340818
         * EnableFlag : Y
         */

        public int CategoryId;
        public String Name;
        public int UId;
        public String CoverUrl;
        /**
         * Held as text, though the sample value is numeric.
         */
        public String update_time;
        public String EnableFlag;
    }
}
