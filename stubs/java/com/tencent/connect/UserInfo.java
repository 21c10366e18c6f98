// Stand-in for the Tencent QQ open SDK (com.tencent.connect.UserInfo, not served): the signed-in
// user's profile from the stand-in's QQ accounts (Tencent.ACCOUNTS), with the SDK's field names.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** An unknown openid or a missing token is an error (100030, as the SDK's "no permission"). */
    public void getUserInfo(IUiListener listener) {
        // Answers from fixed accounts, unlike the SDK, which fetches the profile from QQ's server.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String[] a : Tencent.ACCOUNTS) {
                if (a[0].equals(token.getOpenId()) && token.getAccessToken() != null && !token.getAccessToken().isEmpty()) {
                    try {
                        listener.onComplete(new JSONObject().put("ret", 0).put("nickname", a[1])
                                .put("gender", a[2]).put("province", a[3]).put("figureurl_qq_2", a[4]));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-4, e.getMessage(), null));
                    }
                    return;
                }
            }
            listener.onError(new UiError(100030, "no such user or token", null));
        });
    }
}
