// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent, not served). Instead of the QQ
// app, sign-in answers from the stand-in's own QQ accounts (ACCOUNTS); the first one is the QQ user
// of this device. Answers come through the listener on the main thread, as the SDK's do.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** openid, nickname, gender, province, avatar url ("": none). */
    public static final String[][] ACCOUNTS = {
            {"qq-ada", "Ada", "女", "广东", ""},
            {"qq-ben", "Ben", "男", "北京", ""},
            {"qq-kim", "Kim", "男", "上海", ""},
    };

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Signs the device's QQ user in: openid, access_token and expires_in (seconds). */
    public int login(Activity activity, String scope, IUiListener listener) {
        // Unlike the SDK, no QQ sign-in screen shows: scope is ignored and onCancel never comes.
        String openId = ACCOUNTS[0][0];
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.onComplete(new JSONObject().put("openid", openId)
                        .put("access_token", "qq-token-" + openId).put("expires_in", "7776000"));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }
}
