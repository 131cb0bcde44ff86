package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

/**
 * Music proxy reply to method=getToken: status, plus a body carrying the access token.
 */
public class AuthorizationRawBean {

    /**
     * status : 200
     */

    public int status;
    public Body body;

    public static class Body {
        /**
         * accessToken : 3f9c...e1
         */

        public String accessToken;
    }
}
