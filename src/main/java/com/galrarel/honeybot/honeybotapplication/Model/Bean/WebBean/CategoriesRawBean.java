/*
 * Category list response: a success flag, an error description and DataBean records.
 * CategoryBean.change turns each record into a CategoryBean, copying UId, CoverUrl and Name but
 * not update_time or EnableFlag.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

public class CategoriesRawBean {

    /**
     * success : true
     * error_desc :
     */

    public boolean success;
    public String error_desc;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * Name : 儿歌
         * UId : 24
         * update_time : 1497502922113
         * EnableFlag : Y
         */

        public String Name;
        public int UId;
        public String CoverUrl;
        public String update_time;
        public String EnableFlag;
    }
}
