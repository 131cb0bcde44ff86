/*
 * Result of a verification-code request: a success flag, a numeric error code, an error
 * description and extra info text.
 */
package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

public class VerificationCodeBean {

    /**
     * success : true
     * error_code : 0
     * error_desc :
     * ext_info :
     */

    public boolean success;
    public int error_code;
    public String error_desc;
    public String ext_info;
}
