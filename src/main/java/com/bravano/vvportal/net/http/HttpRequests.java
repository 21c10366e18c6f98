/*
 * Wraps the blocking HttpClient calls in RxJava Observables, so each request runs on whatever
 * scheduler the caller subscribes on. fetchRequest and fetchPairByUrl send a multipart POST and
 * emit the result paired with the request's parameter map. fetchText and fetchTextByUrl send a GET
 * and emit the result string alone.
 */
package com.bravano.vvportal.net.http;

import android.util.Pair;

import com.bravano.vvportal.net.ParamRequest;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Map;

public class HttpRequests {
    public static Observable<Pair<String, Map<String, String>>> fetchRequest(HttpRequest httpRequest) {
        return fetchRequest(httpRequest, null);
    }

    public static Observable<Pair<String, Map<String, String>>> fetchRequest(HttpRequest request, final String savePath) {
        return Observable.create(subscriber -> {
            try {

                // A null savePath means the response comes back as text rather than being saved as
                // a file.
                String result = HttpClient.sendMultipartPost(request, savePath);
                subscriber.onNext(new Pair<>(result, request.getParams()));
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException is routed to onError.
                subscriber.onError(e);
            }
        });
    }

    public static Observable<String> fetchTextByUrl(String url, String savePath) {
        // Null params mean nothing is appended to the URL.
        return HttpRequests.fetchText(new ParamRequest(url, null), savePath);
    }

    public static Observable<Pair<String, Map<String, String>>> fetchPairByUrl(String url, Map<String, String> params) {
        return fetchPairByUrl(url, params, null);
    }

    public static Observable<Pair<String, Map<String, String>>> fetchPairByUrl(String url, Map<String, String> params, String savePath) {
        return HttpRequests.fetchRequest(new ParamRequest(url, params), savePath);
    }

    public static Observable<String> fetchText(HttpRequest request, final String savePath) {
        // sendGetRequest handles its own failures, so this emits "" instead of an error.
        return Observable.create(subscriber -> subscriber.onNext(HttpClient.sendGetRequest(request, savePath)));
    }
}
