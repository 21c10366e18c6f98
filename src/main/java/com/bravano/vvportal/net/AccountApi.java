package com.bravano.vvportal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.Request;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.net.http.HttpRequest;
import com.bravano.vvportal.net.http.HttpRequests;
import com.bravano.vvportal.prefs.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The portal server's calls. Each posts RequestBuilder's X-* values with its own parameters and
 * hands the answer and the map it sent to the callback: on the calling thread, or for the account
 * calls (sent with Volley, cancelled by tag through VVPApplication.cancelRequests) on the main thread.
 */
public class AccountApi {

    /** A network is up and a server is set. */
    public static boolean canRequest() {
        // An empty baseUrl means no server has been set yet.
        return isNetworkAvailable() && !TextUtils.isEmpty(VVPApplication.instance.hostInfo.baseUrl);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** password: encoded (PasswordEncoder). */
    public static void login(String tag, String account, String password, RequestCallback callback) {
        // Every call starts from baseParams, so the X-* values that key the answer's transform are
        // sent with it. The same map comes back to the callback.
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("account", account);
        params.put("password", password);
        send(tag, "/user/login", params, callback);
    }

    /** Has a verification code sent to the account; mode 1 register, 2 forgotten password, 3 bind. */
    public static void requestCode(String tag, String account, int mode, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("account", account);
        params.put("mode", String.valueOf(mode));
        send(tag, "/user/code", params, callback);
    }

    public static void verifyCode(String tag, String account, String code, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("account", account);
        params.put("code", code);
        send(tag, "/user/verify", params, callback);
    }

    public static void bindPhone(String tag, String phone, String code, RequestCallback callback) throws JSONException {
        bind(tag, phone, code, callback);
    }

    /**
     * Passes no tag, so this request cannot be cancelled by tag.
     */
    public static void bindAccount(RequestCallback callback, String account, String code) throws JSONException {
        bind(null, account, code, callback);
    }

    /**
     * Binds the account (phone or mail) with its code to the third-party sign-in waiting for a
     * phone (VVPApplication.bindPendingMember, see ThirdPartyLogin) with its kept avatar, sent as
     * the third-party sign-up sends it and answered on the main thread; else to the current user.
     */
    private static void bind(String tag, String account, String code, RequestCallback callback) throws JSONException {
        VVPApplication app = VVPApplication.instance;
        KickMemberInfo pending = app.bindPendingMember;
        // With no third-party sign-in waiting, this is a plain bind for the current user, sent
        // with Volley.
        if (pending == null) {
            HashMap<String, String> params = RequestBuilder.baseParams();
            params.put("account", account);
            params.put("code", code);
            send(tag, "/user/bind", params, callback);
            return;
        }
        // unionid is "" when there is no auth data or the JSON lacks the key. Text that is not
        // JSON throws before anything is sent.
        String unionId = app.bindPendingAuthData == null ? "" : new JSONObject(app.bindPendingAuthData).optString("unionid");
        LoginRequest request = RequestBuilder.createThirdLoginRequest(pending.token, unionId, pending.type, pending.provinceId, pending.sex,
                pending.nickname, app.bindPendingAvatar, account, code, "YOUR_APP_ID");
        // The Handler is bound to the main looper, so it works from whatever thread calls bind.
        Handler main = new Handler(Looper.getMainLooper());
        // post blocks until the answer arrives, so it runs on the executor. Both outcomes are
        // reposted to the main thread, to match the Volley calls.
        app.executor.execute(() -> post(request, new RequestCallback() {
            @Override
            public void onResponse(String body, Map<String, String> sentParams) {
                main.post(() -> callback.onResponse(body, sentParams));
            }

            @Override
            public void onError(Throwable e) {
                main.post(() -> callback.onError(e));
            }
        }));
    }

    /**
     * Sends the third-party login on the calling thread; false (nothing sent) without a network.
     */
    public static boolean sendThirdLogin(LoginRequest request, RequestCallback callback) {
        // Without a network nothing is sent and the callback is never called; only the false
        // return reports it.
        if (!isNetworkAvailable()) {
            return false;
        }
        // Blocks the calling thread until the answer arrives.
        post(request, callback);
        return true;
    }

    /** The server did not answer in time: worth another try. */
    public static boolean shouldRetry(Throwable e) {
        // Only a timeout counts. post unwraps a RuntimeException's cause, so a wrapped timeout
        // still matches here.
        return e instanceof SocketTimeoutException;
    }

    /** The WeChat sign-in (stand-in at the portal server): the code of the user's consent for a token. */
    public static void requestWechatAccessToken(String code, RequestCallback callback) {
        // A plain map rather than baseParams, so no X-* values are sent with this call.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        get("/sns/oauth2/access_token", params, callback);
    }

    /** tokenBody: the token answer; the WeChat profile of its openid. */
    public static void requestWechatUserInfo(String tokenBody, RequestCallback callback) throws JSONException {
        JSONObject token = new JSONObject(tokenBody);
        HashMap<String, String> params = new HashMap<>();
        // getString throws JSONException when the token answer lacks either field. Nothing is sent
        // in that case.
        params.put("access_token", token.getString("access_token"));
        params.put("openid", token.getString("openid"));
        get("/sns/userinfo", params, callback);
    }

    /** Checks the comma-joined codes (free purchase); the answer is encoded. */
    public static void checkCodes(String codes, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("codes", codes);
        post(url(false, "/code/check"), params, callback);
    }

    /**
     * The book with the given id, identifier and sign, for the account; appendBody holds further
     * form fields ("k=v&k2=v2").
     */
    public static void requestBookDetail(boolean isUrlDomain, int accountId, String identifier, String sign, int bookId, String appendBody, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("account_id", String.valueOf(accountId));
        params.put("identifier", identifier);
        params.put("sign", sign);
        params.put("book_id", String.valueOf(bookId));
        // Runs after the named fields, so an appended field with the same name, X-* included,
        // replaces them.
        appendFields(params, appendBody);
        post(url(isUrlDomain, "/book/detail"), params, callback);
    }

    /** The series with the given id, identifier and sign, for the account. */
    public static void requestSeriesDetail(boolean isUrlDomain, int seriesId, String sign, int accountId, String identifier, String appendBody, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("series_id", String.valueOf(seriesId));
        params.put("sign", sign);
        params.put("account_id", String.valueOf(accountId));
        params.put("identifier", identifier);
        appendFields(params, appendBody);
        post(url(isUrlDomain, "/series/detail"), params, callback);
    }

    /** The books (paid items) whose ids key the maps: id to identifier, id to company identifier. */
    public static void requestPaidItems(HashMap<String, String> identifiers, HashMap<String, String> companyIdentifiers, RequestCallback callback) {
        post(url(false, "/book/paid"), itemParams(identifiers, companyIdentifiers), callback);
    }

    /** The series, with their books, whose ids key the maps. */
    public static void requestSeriesItems(HashMap<String, String> identifiers, HashMap<String, String> companyIdentifiers, RequestCallback callback) {
        post(url(false, "/series/items"), itemParams(identifiers, companyIdentifiers), callback);
    }

    /** The micro library's page: its channels, with their groups and components. */
    public static void requestLibraryPage(String tag, int libraryId, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("library_id", String.valueOf(libraryId));
        send(tag, "/microlib/page", params, callback);
    }

    /** One group of the micro library, with its items. */
    public static void requestGroupItems(String tag, int libraryId, int groupId, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("library_id", String.valueOf(libraryId));
        params.put("group_id", String.valueOf(groupId));
        send(tag, "/microlib/group", params, callback);
    }

    /** The micro library's hot words. */
    public static void requestHotWords(String tag, int libraryId, RequestCallback callback) {
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("library_id", String.valueOf(libraryId));
        send(tag, "/microlib/hotwords", params, callback);
    }

    /** ids, identifiers and company_identifiers, comma-joined in the same order. */
    private static HashMap<String, String> itemParams(HashMap<String, String> identifiers, HashMap<String, String> companyIdentifiers) {
        // The keys fix the order once, and names and companies follow it, so the three lists match
        // by position. Example: {"7":"a","9":"b"} gives ids "7,9" and identifiers "a,b", or "9,7"
        // and "b,a". A missing company identifier is sent as "null".
        ArrayList<String> ids = new ArrayList<>(identifiers.keySet());
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> companies = new ArrayList<>();
        for (String id : ids) {
            names.add(identifiers.get(id));
            companies.add(String.valueOf(companyIdentifiers.get(id)));
        }
        HashMap<String, String> params = RequestBuilder.baseParams();
        params.put("ids", TextUtils.join(",", ids));
        params.put("identifiers", TextUtils.join(",", names));
        params.put("company_identifiers", TextUtils.join(",", companies));
        return params;
    }

    private static void appendFields(HashMap<String, String> params, String appendBody) {
        if (!TextUtils.isEmpty(appendBody)) {
            // A field without '=' or with an empty name is skipped. The value is everything after
            // the first '=', so "k=a=b" gives "a=b". Values are not URL-decoded.
            for (String field : appendBody.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    params.put(field.substring(0, eq), field.substring(eq + 1));
                }
            }
        }
    }

    /** isUrlDomain: the app's html domain when the server gave one. */
    private static String url(boolean isUrlDomain, String path) {
        // With isUrlDomain set but no saved domain, this falls back to baseUrl.
        String domain = isUrlDomain ? AppPrefs.getHtmlDomain() : "";
        return (TextUtils.isEmpty(domain) ? VVPApplication.instance.hostInfo.baseUrl : domain) + path;
    }

    private static void post(String url, Map<String, String> params, RequestCallback callback) {
        post(new ParamRequest(url, params), callback);
    }

    private static void post(HttpRequest request, RequestCallback callback) {
        Pair<String, Map<String, String>> answer;
        try {
            // Waits on the calling thread. Errors arrive as RuntimeException, and its cause, when
            // there is one, is the error that ended the request.
            answer = HttpRequests.fetchRequest(request).blockingFirst();
        } catch (RuntimeException e) {
            callback.onError(e.getCause() != null ? e.getCause() : e);
            return;
        }
        // Runs outside the try, so an exception thrown by onResponse is not reported as onError.
        callback.onResponse(answer.first, answer.second);
    }

    /** Posts the fields with Volley. */
    private static void send(String tag, String path, Map<String, String> params, RequestCallback callback) {
        // Always goes to baseUrl; the html domain is never used here.
        volley(Request.Method.POST, tag, VVPApplication.instance.hostInfo.baseUrl + path, params, callback);
    }

    private static void get(String path, Map<String, String> query, RequestCallback callback) {
        // The fields travel in the query string. The map itself is still handed back to the
        // callback as sentParams.
        Uri.Builder url = Uri.parse(VVPApplication.instance.hostInfo.baseUrl + path).buildUpon();
        for (Map.Entry<String, String> field : query.entrySet()) {
            url.appendQueryParameter(field.getKey(), field.getValue());
        }
        volley(Request.Method.GET, null, url.build().toString(), query, callback);
    }

    private static void volley(int method, String tag, String url, Map<String, String> params, RequestCallback callback) {
        HeadersStringRequest request = new HeadersStringRequest(method, url,
                body -> callback.onResponse(body, params), callback::onError, params);
        request.setTag(tag);
        // Caching is off, so every call reaches the server instead of reusing an old answer.
        request.setShouldCache(false);
        VVPApplication.instance.requestQueue.add(request);
    }
}
