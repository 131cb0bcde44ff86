/*
 * Home banner entry holding a numeric type, a title, a link URL and a picture.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

/**
 * 首页banner
 */


public class BannerBean {
    /**
     * type : 0
     * title : 天地善
     */

    public int type;
    public String title;
    public String url;
    public String pic;
}
