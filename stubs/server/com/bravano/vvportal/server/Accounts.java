// Part of the portal server stand-in (see PortalServer): the account answers, from the catalogue's
// "accounts" (changed in place as the requests go) and the codes it issues. Also the WeChat
// sign-in stand-in (/sns/*), from the catalogue's "wechat" users, answered as plain JSON.
// Statuses: 1110 wrong account or password, 1216 signed in on another device (once; that device is
// then signed out), 1101 no such account, 1103 a code was issued for the account less than 60 s
// ago, 1104 the account belongs to another member, 1105 wrong code, 4013 the third-party account
// needs a bound phone, 4001 no openid.
package com.bravano.vvportal.server;

import com.bravano.vvportal.util.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {
    private final JSONArray accounts;
    private final JSONArray wechat;
    /** Per account name: the code issued last, and when (ms). */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeTimes = new ConcurrentHashMap<>();
    /** WeChat access token to its user. */
    private final Map<String, JSONObject> wechatTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(JSONObject catalogue) throws JSONException {
        accounts = catalogue.getJSONArray("accounts");
        wechat = catalogue.getJSONArray("wechat");
    }

    /** The code last issued for the account (what the member reads in the text message), or null. */
    String sentCode(String account) {
        return codes.get(account);
    }

    synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String account = String.valueOf(form.get("account"));
        switch (path) {
            case "/user/login": {
                JSONObject a = byName(account);
                if (a == null || !PasswordEncoder.encode(a.optString("password")).equals(form.get("password"))) {
                    return fail(1110, "password");
                }
                return signedIn(a);
            }
            case "/user/code": {
                // mode 1: register, 2: forgotten password, 3: bind to the member or a third-party account
                String mode = form.get("mode");
                JSONObject owner = byName(account);
                if (owner != null && ("1".equals(mode) || "3".equals(mode) && !owner.optString("user_id").equals(form.get("X-UID")))) {
                    return fail(1104, "account");
                } else if (owner == null && "2".equals(mode)) {
                    return fail(1101, "account");
                }
                Long last = codeTimes.get(account);
                if (last != null && System.currentTimeMillis() - last < 60000L) {
                    return fail(1103, "code");
                }
                codes.put(account, String.format("%06d", random.nextInt(1000000)));
                codeTimes.put(account, System.currentTimeMillis());
                return PortalServer.status(1);
            }
            case "/user/verify":
                return codeMatches(account, form) ? PortalServer.status(1) : fail(1105, "code");
            case "/user/bind": {
                // to the third-party account sent (made if new), else the member, else a new account
                if (!codeMatches(account, form)) {
                    return fail(1105, "code");
                }
                String openId = form.get("open_id");
                JSONObject target = openId != null ? find("open_id", openId) : find("user_id", form.get("X-UID"));
                JSONObject owner = byName(account);
                if (owner != null && owner != target) {
                    return fail(1104, "account");
                }
                target = target != null ? target : create(form);
                target.put(account.contains("@") ? "user_mail" : "user_pn", account);
                codes.remove(account);
                return signedIn(target);
            }
            case "/user/third_login": {
                // 4 (WeChat without phone binding) may sign in or up without a phone; 3 (QQ) and 5 need one
                String openId = form.get("open_id");
                if (openId == null || openId.isEmpty()) {
                    return fail(4001, "open_id");
                }
                JSONObject a = find("open_id", openId);
                if (!"4".equals(form.get("third_type")) && (a == null || a.optString("user_pn").isEmpty())) {
                    return PortalServer.status(4013);
                }
                return signedIn(a != null ? a : create(form));
            }
            default:
                return null;
        }
    }

    /** /sns/oauth2/access_token (code) and /sns/userinfo (access_token, openid), as WeChat answers. */
    JSONObject signIn(String path, Map<String, String> form) throws JSONException {
        if (path.equals("/sns/oauth2/access_token")) {
            for (int i = 0; i < wechat.length(); i++) {
                JSONObject w = wechat.getJSONObject(i);
                // Unlike WeChat, a code here works any number of times, and no refresh_token is
                // given.
                if (w.getString("code").equals(form.get("code"))) {
                    String token = UUID.randomUUID().toString();
                    wechatTokens.put(token, w);
                    return new JSONObject().put("access_token", token).put("expires_in", 7200)
                            .put("openid", w.getString("openid")).put("unionid", w.getString("unionid"))
                            .put("scope", "snsapi_userinfo");
                }
            }
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        } else if (path.equals("/sns/userinfo")) {
            // Tokens here never expire, though expires_in says 7200 s as WeChat's do.
            JSONObject w = wechatTokens.get(String.valueOf(form.get("access_token")));
            if (w == null || !w.getString("openid").equals(form.get("openid"))) {
                return new JSONObject().put("errcode", 40014).put("errmsg", "invalid access_token");
            }
            JSONObject info = new JSONObject(w.toString());
            info.remove("code");
            return info;
        }
        return null;
    }

    private boolean codeMatches(String account, Map<String, String> form) {
        String code = codes.get(account);
        return code != null && code.equals(form.get("code"));
    }

    /** Status 1, or 1216 once for an account signed in elsewhere; the user with a fresh token. */
    private static JSONObject signedIn(JSONObject a) throws JSONException {
        int status = a.optBoolean("signed_in_elsewhere") ? 1216 : 1;
        a.remove("signed_in_elsewhere");
        JSONObject user = new JSONObject().put("balance", a.optDouble("balance", 0))
                .put("user_login_token", UUID.randomUUID().toString());
        for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("user_")) {
                user.put(key, a.get(key));
            }
        }
        return PortalServer.status(status).put("user", user);
    }

    /** A new account from the third-party profile sent (openid, type, nickname, sex, province). */
    private JSONObject create(Map<String, String> form) throws JSONException {
        int id = 501 + accounts.length();
        JSONObject a = new JSONObject().put("user_id", id).put("user_identifier", "u" + id)
                .put("user_type", parse(form.get("third_type"), 1)).put("user_account", "").put("user_pn", "")
                .put("user_mail", "").put("user_nickname", String.valueOf(form.getOrDefault("nickname", "")))
                .put("user_sex", parse(form.get("sex"), 0)).put("user_province_id", parse(form.get("province_id"), 1))
                .put("user_logo_url", form.containsKey("avatar") ? "avatar/" + id + ".png" : "").put("balance", 0);
        if (form.get("open_id") != null) {
            a.put("open_id", form.get("open_id"));
        }
        accounts.put(a);
        return a;
    }

    private JSONObject byName(String name) throws JSONException {
        for (String key : new String[]{"user_account", "user_pn", "user_mail"}) {
            JSONObject a = name.isEmpty() ? null : find(key, name);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static int parse(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static JSONObject fail(int code, String field) throws JSONException {
        return PortalServer.status(code).put("errorMessage", new JSONObject().put(field, code));
    }
}
