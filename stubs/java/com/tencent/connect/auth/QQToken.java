// Stand-in for the Tencent QQ open SDK (not served): the signed-in QQ user's openid and token.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn: seconds, as the SDK gives it; the stand-in's tokens do not expire. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
