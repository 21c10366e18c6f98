package com.bravano.vvportal.net;

import android.graphics.Bitmap;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.net.http.FilePart;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/** The parameters every request to the portal server carries. */
public class RequestBuilder {
    /**
     * X-NO (a fresh request number), X-TS (seconds), X-APPID (the app identifier) and X-UID (the
     * current user); the server keys the transform of its answer with them (HeaderBuilder).
     */
    public static HashMap<String, String> baseParams() {
        VVPApplication app = VVPApplication.instance;
        HashMap<String, String> params = new HashMap<>();
        // 32 hex characters, new on every call.
        params.put("X-NO", UUID.randomUUID().toString().replace("-", ""));
        // Seconds, not milliseconds. Example: 1712345678901 ms becomes "1712345678".
        params.put("X-TS", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("X-APPID", app.appInfo.appIdentifier);
        // The id is sent as a decimal string.
        params.put("X-UID", String.valueOf(app.user.id));
        return params;
    }

    /**
     * A QQ (type 3) or WeChat (4 without, 5 with phone binding) sign-in for the portal server: the
     * profile, the avatar (a PNG file part, when there is one) and the app's id at that provider;
     * bindAccount and code, when given, make it a bind of that phone or mail with its verification code.
     */
    public static LoginRequest createThirdLoginRequest(String openId, String unionId, int thirdType, int provinceId, int sex,
                                                       String nickname, Bitmap avatar, String bindAccount, String code, String thirdAppId) {
        HashMap<String, String> params = baseParams();
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("third_type", String.valueOf(thirdType));
        params.put("province_id", String.valueOf(provinceId));
        params.put("sex", String.valueOf(sex));
        params.put("nickname", nickname);
        params.put("third_app_id", thirdAppId);
        // The code is sent only together with bindAccount. Without bindAccount this is a plain
        // sign-in at /user/third_login.
        if (bindAccount != null) {
            params.put("account", bindAccount);
            params.put("code", code);
        }
        LoginRequest request = new LoginRequest(VVPApplication.instance.hostInfo.baseUrl + (bindAccount == null ? "/user/third_login" : "/user/bind"), params);
        if (avatar != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Sent as the form part "avatar" with the filename "avatar.png".
            request.setFiles("avatar", Collections.singletonMap("avatar.png", new FilePart("avatar.png", png.toByteArray())));
        }
        return request;
    }
}
