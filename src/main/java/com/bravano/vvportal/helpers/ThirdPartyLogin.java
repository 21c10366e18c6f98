/*
 * Turns a WeChat or QQ sign-in into a stored member. WeChat starts with sendWechatAuthRequest,
 * whose random state onWechatAuthResp must get back. The code is traded for a token, the token
 * body for user info, and proceedWechatLogin builds a login request. QQ runs loginQq, authorizeQq,
 * the SDK user info call and parseQqUserInfo. Both paths download the avatar, map the province to
 * an index, send with the same retry rule and end in handleServerResult, which saves the member,
 * reports a kick or asks for phone binding. Every failure branch broadcasts third_login_fail.
 */
package com.bravano.vvportal.helpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.database.ItemDao;
import com.bravano.vvportal.dao.table.MemberDao;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.net.LoginRequest;
import com.bravano.vvportal.net.RequestBuilder;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {
    /** The state of the WeChat auth request last sent; its answer must carry it back. */
    private static String wechatAuthState;

    public static void broadcastShowLoginButton() {
        BroadcastHelper.send(new Intent("third_login_set_btn_true"));
    }

    public static void saveMember(BookRecord bookRecord, KickMemberInfo result) {
        // Marks the member as logged in by id and stores it through ItemDao. It is set on the
        // application before onMemberUpdated runs, so whatever that call notifies already sees the
        // new member.
        MemberDao.getInstance().updateLoginMember(bookRecord, result.id);
        ItemDao.storeMember(result);
        VVPApplication.instance.member = result;
        VVPApplication.instance.onMemberUpdated(result);
    }

    private static void broadcastKickMember(KickMemberInfo result) {
        Intent intent = new Intent("third_login_kick_member");
        intent.putExtra("KEY_WORKER_DATA", result);
        BroadcastHelper.send(intent);
    }

    /**
     * Failure is broadcast when the answer's state is not the one the last request sent (each
     * state is taken once), when the token response is null and when parsing throws.
     */
    public static void onWechatAuthResp(SendAuth.Resp resp) {
        if (wechatAuthState == null || !wechatAuthState.equals(resp.state)) {
            broadcastLoginFail();
            return;
        }
        // The state is cleared before the token request, so a second delivery of the same answer
        // fails the check above.
        wechatAuthState = null;
        AccountApi.requestWechatAccessToken(resp.code, new RequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> header) {
                if (response != null) {
                    try {
                        handleLoginJson(response);
                    } catch (Exception e1) {
                        broadcastLoginFail();
                        e1.printStackTrace();
                    }
                }
                else {
                    broadcastLoginFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                broadcastLoginFail();
            }
        });
    }

    static void handleLoginJson(String resp) throws JSONException{
        // Passes the whole token response body on unchanged to requestLoginByCode.
        requestLoginByCode(resp);
    }

    public static void sendWechatAuthRequest(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        // A fresh random UUID plus a fixed suffix gives each request its own state. The state is
        // kept in wechatAuthState before sendReq, so the answer can be checked against it.
        String state = UUID.randomUUID().toString() + "examplevendor";
        req.scope = "snsapi_userinfo";
        req.state = state;
        wechatAuthState = state;
        api.sendReq(req);
    }

    public static void proceedWechatLogin(String body, boolean isBindPhone) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed body, or one missing openid or unionid, makes JSON parsing throw
                    // into the catch below as a fail broadcast. The optional fields fall back to
                    // empty strings or 0.
                    JSONObject result = new JSONObject(body);

                    String openId = result.getString("openid");
                    String unionId = result.getString("unionid");
                    String name = result.optString("nickname");
                    // Takes the nickname's characters as ISO-8859-1 bytes and decodes those bytes
                    // as UTF-8. This turns text that was decoded as Latin-1 back into the UTF-8
                    // characters it held.
                    name = new String(name.getBytes("ISO-8859-1"),"UTF-8");
                    String headImgUrl = result.optString("headimgurl");
                    String province = result.optString("province");
                    int gender = result.optInt("sex");

                    Bitmap bitmap = null;

                    if (!TextUtils.isEmpty(headImgUrl)) {
                        // This runs on the executor thread, so the blocking download stays off the
                        // caller. A failed download leaves bitmap null, and the request is built
                        // with no avatar.
                        bitmap = downloadBitmap(headImgUrl);
                    }

                    // The province index is 1-based and defaults to 1 when the province is empty
                    // or matches no entry; a match on the third pinyin entry gives 3.
                    int provinceType = 1;

                    if (!TextUtils.isEmpty(province)) {
                        String[] provinceArray = VVPApplication.instance.getResources().getStringArray(R.array.province_pinyin);

                        for (int i = 0; i < provinceArray.length; i++) {
                            if (province.equals(provinceArray[i])) {
                                provinceType = i + 1;
                                break;
                            }
                        }
                    }

                    // 5: login with phone binding, 4: login without it
                    int thirdType;

                    // The bind setting overrides the caller: required always gives 5 and skipped
                    // always gives 4. Only when neither holds does isBindPhone decide.
                    if (VVPApplication.instance.bindPhoneSetting.isRequired()) {
                        thirdType = 5;
                    } else if (VVPApplication.instance.bindPhoneSetting.isSkipped()) {
                        thirdType = 4;
                    } else if (isBindPhone) {
                        thirdType = 5;
                    } else {
                        thirdType = 4;
                    }

                    int tc = thirdType;
                    LoginRequest r = RequestBuilder.createThirdLoginRequest(openId, unionId, tc, provinceType, gender, name, bitmap, null, null, "YOUR_APP_ID");
                    // These are copies of name, provinceType and bitmap, which are reassigned
                    // above, so the anonymous callback captures effectively final values.
                    String wxName = name;
                    int wxProvinceType = provinceType;
                    Bitmap wxIcon = bitmap;
                    // sendThirdLogin returning false means the request was not sent, which fails
                    // the login at once.
                    if (!AccountApi.sendThirdLogin(r, new RequestCallback() {
                        @Override
                        public void onResponse(String resp, Map<String, String> header) {
                            // The user info body is passed on as the auth data kept if the server
                            // asks for phone binding.
                            handleServerResult(header, resp, openId, tc, wxProvinceType, gender, wxName, wxIcon, body);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (AccountApi.shouldRetry(e)) {
                                // A retry reuses the same request and callback, so it repeats for
                                // as long as shouldRetry accepts the error; a retry not sent fails.
                                if (!AccountApi.sendThirdLogin(r, this)) {
                                    broadcastLoginFail();
                                }
                            }
                            else {
                                broadcastLoginFail();
                            }
                        }
                    })) {
                        broadcastLoginFail();
                    }
                } catch (Exception e2) {
                    AppLogger.logException(e2);
                    broadcastLoginFail();
                }

            }
        });
    }

    public static void broadcastLoginSuccess(boolean isBindPhone) {
        Intent i = new Intent("third_login_success");
        i.putExtra("IS_BIND_PHONE", isBindPhone);
        BroadcastHelper.send(i);
    }

    public static void broadcastLoginFail() {
        BroadcastHelper.send(new Intent("third_login_fail"));
    }

    /**
     * Always reports success with IS_BIND_PHONE false, after saveMember has updated the stored and
     * in-memory member.
     */
    private static void saveMemberAndNotify(BookRecord bookRecord, KickMemberInfo result) {
        saveMember(bookRecord, result);
        broadcastLoginSuccess(false);
    }

    public static void broadcastBindPhone(KickMemberInfo result) {
        Intent intent = new Intent("third_login_bind_pn");
        intent.putExtra("KEY_WORKER_DATA", result);
        BroadcastHelper.send(intent);
    }


    public static void loginQq(Tencent tencent, QQLoginCompleteEvent event) {
        VVPApplication.instance.executor.execute(new Runnable() {
            public void run() {

                try {
                    // Any exception here, such as event data that is not a JSONObject, ends in the
                    // catch and broadcasts failure.
                    authorizeQq(tencent, event);
                } catch (Exception e) {
                    broadcastLoginFail();
                    AppLogger.logException(e);
                }

            }
        });
    }

    private static void authorizeQq(final Tencent tencent, QQLoginCompleteEvent event) {
        JSONObject jo = (JSONObject) event.data;

        String openId = jo.optString("openid");
        String accessToken = jo.optString("access_token");
        String expiresIn = jo.optString("expires_in");
        // The open id and token must be on the Tencent instance before UserInfo is built, because
        // UserInfo takes its token from getQQToken.
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expiresIn);
        UserInfo info = new UserInfo(VVPApplication.instance, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                broadcastLoginFail();
            }

            @Override
            public void onError(UiError error) {
                broadcastLoginFail();
            }

            @Override
            public void onComplete(Object result) {
                // parseQqUserInfo moves the parsing and the avatar download onto the executor
                // rather than doing them in this callback.
                parseQqUserInfo(result, tencent);
            }
        });

    }

    private static void parseQqUserInfo(Object result, Tencent tencent) {
        VVPApplication.instance.executor.execute(new Runnable() {
            public void run() {


                try {
                    Bitmap bitmap = null;
                    String openId = tencent.getOpenId();
                    // The cast throws for a result that is not a JSONObject, and the catch turns
                    // that into a fail broadcast; missing fields read as empty strings.
                    JSONObject jo = (JSONObject) result;
                    String nickName = jo.optString("nickname");
                    String avatarUrl = jo.optString("figureurl_qq_2");
                    String province = jo.optString("province");
                    String genderDes = jo.optString("gender");
                    int gender = parseGender(genderDes);
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        bitmap = downloadBitmap(avatarUrl);
                    }

                    int provinceType = 1;
                    if (!TextUtils.isEmpty(province)) {
                        // QQ matches against the plain province array, not the pinyin one WeChat
                        // uses, with the same 1-based index and default of 1.
                        String[] provinceArray = VVPApplication.instance.getResources().getStringArray(R.array.province);

                        for (int i = 0; i < provinceArray.length; i++) {
                            if (province.equals(provinceArray[i])) {
                                provinceType = i + 1;
                                break;
                            }
                        }
                    }

                    // 3: QQ login
                    int tc = 3;
                    // QQ supplies no union id, so an empty string is sent in its place.
                    LoginRequest r = RequestBuilder.createThirdLoginRequest(openId, "", tc, provinceType, gender, nickName, bitmap, null, null, "YOUR_APP_ID");
                    int qqProvinceType = provinceType;
                    Bitmap qqIcon = bitmap;
                    if (!AccountApi.sendThirdLogin(r, new RequestCallback() {
                        @Override
                        public void onResponse(String resp, Map<String, String> header) {
                            // authBody is null for QQ, so a phone-binding answer stores no auth
                            // data.
                            handleServerResult(header, resp, openId, tc, qqProvinceType, gender, nickName, qqIcon, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (AccountApi.shouldRetry(e)) {
                                if (!AccountApi.sendThirdLogin(r, this)) {
                                    broadcastLoginFail();
                                }
                            }
                            else {
                                broadcastLoginFail();
                            }
                        }
                    })) {
                        broadcastLoginFail();
                    }
                } catch (Exception e2) {
                    AppLogger.logException(e2);
                    broadcastLoginFail();
                }

            }
        });
    }

    private static void handleServerResult(Map<String, String> header, String resp, String openId, int tc, int provinceType, int gender, String nickName, Bitmap icon, String authBody) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();

            try {
                // parseRegisterUser returns the member at index 0, which may be null, and the
                // boxed status code at index 1.
                Object[] result = ApiParser.parseRegisterUser(bookRecord, header, resp);
                KickMemberInfo member = (KickMemberInfo)result[0];
                int statusCode = (Integer)result[1];
                // 1216: the member is kicked; 4013: the account still needs a bound phone number
                if (statusCode == 1216) {
                    broadcastKickMember(member);
                }
                else if (statusCode == 4013) {
                    // A new member is built from tc, gender, openId, nickName and provinceType,
                    // with the other fields zero or empty. It is kept on the application together
                    // with the avatar and auth body before the bind broadcast is sent.
                    KickMemberInfo memberInfo = new KickMemberInfo(0, tc, gender, 0L, 0.0D, "",openId , nickName, "", "", "", "", provinceType, 0, 0L);
                    VVPApplication.instance.bindPendingMember = memberInfo;
                    VVPApplication.instance.bindPendingAvatar = icon;
                    VVPApplication.instance.bindPendingAuthData = authBody;
                    broadcastBindPhone(memberInfo);
                }
                else {
                    // Any other status counts as success only when a member was parsed.
                    if (member != null) {
                        saveMemberAndNotify(bookRecord, member);
                    }
                    else {
                        broadcastLoginFail();
                    }
                }
            } catch (Exception e2) {
                AppLogger.logException(e2);
                broadcastLoginFail();
            } finally {
                // The connection opened at the start of this task is closed on every path,
                // including the kick and bind branches.
                DbConnectionHolder.getInstance().closeDatabase();
            }

        });
    }

    /**
     * Returns 1 or 2 when the text equals one of two string resources, and 0 otherwise. genderDes
     * comes from optString, so it is never null here.
     */
    private static int parseGender(String genderDes) {
        int gender = 0;
        if (genderDes.equals(VVPApplication.instance.getResources().getString(R.string.sts_15010))) {
            gender = 1;
        } else if (genderDes.equals(VVPApplication.instance.getResources().getString(R.string.sts_15013))) {
            gender = 2;
        }

        return gender;
    }

    private static void requestLoginByCode(String body) throws JSONException{
        // The token body goes to the user info request, and its answer enters proceedWechatLogin
        // with isBindPhone false. On this path, only the bind setting can select type 5.
        AccountApi.requestWechatUserInfo(body, new RequestCallback() {
            @Override
            public void onResponse(String resp, Map<String, String> header) {
                proceedWechatLogin(resp, false);
            }

            @Override
            public void onError(Throwable e) {
                broadcastLoginFail();
            }
        });
    }

    /**
     * Blocks on the network, and here it is called only from executor tasks. It returns null on an
     * IO error, on an out-of-memory error, or when BitmapFactory cannot decode the stream.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(imageUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            try (InputStream is = urlConnection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (OutOfMemoryError | IOException e2) {
            e2.printStackTrace();
        } finally {
            // The connection is released on success and failure alike; try-with-resources has
            // already closed the stream.
            if (urlConnection != null) urlConnection.disconnect();
        }

        return bitmap;
    }
}
