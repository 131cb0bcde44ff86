package com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean;

/**
 * Token taken from the getToken reply; a null body gives a null token.
 */
public class AuthorizationBean {
    private String accessToken;

    public AuthorizationBean(AuthorizationRawBean.Body body) {
        if (body != null) {
            accessToken = body.accessToken;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
