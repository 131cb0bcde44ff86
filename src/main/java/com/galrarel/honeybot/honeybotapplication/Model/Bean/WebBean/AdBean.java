package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

import java.util.List;

/**
 * 广告
 * 广告http请求返回实体
 */
public class AdBean {


    /**
     * current_page : 1
     * from : 1
     * last_page : 1
     * next_page_url : null
     * per_page : 10
     * prev_page_url : null
     * to : 1
     * total : 1
     * status : 0
     * msg : success
     */


    /*细节属性*/
    public int status;
    public String msg;

    public String path;
    public int current_page;
    public int from;
    public int last_page;
    /**
     * Typed as Object because the sample gives null; Gson then fills whatever JSON type actually
     * arrives.
     */
    public Object next_page_url;
    public int per_page;
    public Object prev_page_url;
    public int to;
    public int total;
    public List<DataBean> data;


    /**
     * Static, so it can be built without an enclosing AdBean instance.
     */
    public static  class DataBean {
        /**
         * enabled_flag : Y
         * mb_pic_md5 : bce5345c9a1bff3c66e87016c2321b5f
         */

        public String enabled_flag;
        public String mb_pic_md5;
        public String mb_pic_url;


    }
}
