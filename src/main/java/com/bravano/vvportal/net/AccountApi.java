package com.bravano.vvportal.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.net.http.HttpRequests;
import com.bravano.vvportal.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The portal server's calls. Each posts RequestBuilder's X-* values with its own parameters and,
 * on the calling thread, hands the answer and the map it sent to the callback.
 */
public class AccountApi {

    /** A network is up and a server is set. */
    public static boolean canRequest() {
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && !TextUtils.isEmpty(VVPApplication.instance.hostInfo.baseUrl);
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

    /** ids, identifiers and company_identifiers, comma-joined in the same order. */
    private static HashMap<String, String> itemParams(HashMap<String, String> identifiers, HashMap<String, String> companyIdentifiers) {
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
        String domain = isUrlDomain ? AppPrefs.getHtmlDomain() : "";
        return (TextUtils.isEmpty(domain) ? VVPApplication.instance.hostInfo.baseUrl : domain) + path;
    }

    private static void post(String url, Map<String, String> params, RequestCallback callback) {
        Pair<String, Map<String, String>> answer;
        try {
            answer = HttpRequests.fetchPairByUrl(url, params).blockingFirst();
        } catch (RuntimeException e) {
            callback.onError(e.getCause() != null ? e.getCause() : e);
            return;
        }
        callback.onResponse(answer.first, answer.second);
    }
}
