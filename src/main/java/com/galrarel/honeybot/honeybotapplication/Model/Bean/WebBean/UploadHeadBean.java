/*
 * Upload response with a numeric success flag and the resulting url.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class UploadHeadBean {

    /**
     * success : 1
     */

    public int success;
    public String url;
}
