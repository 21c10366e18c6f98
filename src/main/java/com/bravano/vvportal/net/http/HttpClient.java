/*
 * Blocking HTTP client built on HttpURLConnection, with two entry points: a GET that appends
 * URL-encoded query parameters, and a multipart/form-data POST. Both open the connection, apply
 * shared defaults and caller headers through configureConnection, and treat any status other than
 * 200 as an empty-string result. They then either return the decoded body as text, or stream it to
 * savePath and return "OK". Bodies compressed with gzip or deflate are unwrapped by
 * decodeContentStream. Both timeouts are static and shared by all requests.
 */
package com.bravano.vvportal.net.http;

import android.text.TextUtils;

import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.util.CommonUtils;
import com.bravano.vvportal.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    /**
     * Both timeouts are in milliseconds, so each is 30 seconds.
     */
    private static int connectTimeout = 30000;
    private static int readTimeout = 30000;

    private static InputStream decodeContentStream(String contentEncoding, InputStream inputStream) throws IOException {
        // A null or "identity" encoding returns the stream untouched. Deflate expects zlib-wrapped
        // data, because Inflater(false) keeps header parsing on, and 512 is the read buffer size.
        // Any other encoding throws a RuntimeException.
        if (contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity")) {
            if (contentEncoding.equalsIgnoreCase("gzip"))
                return new GZIPInputStream(inputStream);
            else if (contentEncoding.equalsIgnoreCase("deflate"))
                return new InflaterInputStream(inputStream, new Inflater(false), 512);
            else
                throw new RuntimeException("unsupported content-encoding: " + contentEncoding);
        } else {
            return inputStream;
        }
    }

    /**
     * Any exception, including an unsupported encoding, is logged and turned into "", so callers
     * cannot tell a failure apart from a non-200 status or an empty body.
     */
    public static String sendGetRequest(HttpRequest request, String savePath) {
        BufferedReader bufferedReader = null;
        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bis = null;
        try {
            String url = appendQueryString(request.getUrl(), request.getParams(), request.getQueryEncoder());
            httpURLConnection = openConnection(new URL(url));
            configureConnection(httpURLConnection, HttpMethod.GET, request.getHeaders());
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            String contentEncoding = httpURLConnection.getContentEncoding();

            // An empty savePath returns the body as text. Otherwise the decoded bytes are written
            // to that file.
            if (TextUtils.isEmpty(savePath)) {
                bufferedReader = new BufferedReader(
                        new InputStreamReader(decodeContentStream(contentEncoding, inputStream)));
                return readAll(bufferedReader);
            } else {
                bis = new BufferedInputStream(decodeContentStream(contentEncoding, inputStream));
                CommonUtils.writeStreamToFile(bis, savePath);
                return "OK";
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        } finally {
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(bufferedReader);
            IoUtils.closeQuietly(httpURLConnection);
        }
    }

    private static String readAll(BufferedReader bufferedReader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine strips line terminators, so "a\nb" comes back as "ab".
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString();
    }

    /**
     * Example: url "x/y" with params {k:"a b"} becomes "x/y?k=a+b". A URL already ending in "?"
     * gets no second one. A null or empty url, or empty params, leaves the URL unchanged.
     */
    private static String appendQueryString(String url, Map<String, String> params, QueryEncoder queryEncoder) throws UnsupportedEncodingException {
        String result = url;
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
            if (!url.endsWith("?")) {
                result = url + "?";
            }
            String encodedParams = encodeParams(params);
            // When a QueryEncoder is supplied, it receives the URL already ending in "?" plus the
            // raw params, and its output replaces the default encoding.
            result += queryEncoder != null ? queryEncoder.encode(result, params) : encodedParams;
        }
        return result;
    }

    /**
     * Null values are skipped, and the substring call removes the trailing "&". If every value is
     * null, the result is empty.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                sb.append(key).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8"))
                        .append("&");
            }
        }
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }

    private static HttpURLConnection openConnection(URL url) throws IOException {
        boolean isHttps = url.getProtocol().equals("https");
        // Both branches return the same object, and the cast only checks that https URLs yield an
        // HttpsURLConnection.
        return isHttps ? (HttpsURLConnection) url.openConnection()
                : (HttpURLConnection) url.openConnection();
    }

    private static void writeMultipartEnd(OutputStream outputStream, String boundaryString) throws IOException {
        outputStream.write(("--" + boundaryString + "--").getBytes());
        outputStream.write("\r\n".getBytes());
    }

    /**
     * Each part has its own boundary line, headers, a blank line, the raw bytes and a trailing
     * CRLF.
     */
    private static void writeFilePart(String fileFieldName, String fileName, byte[] fileValue, String boundaryString, BufferedOutputStream outputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--")
                .append(boundaryString)
                .append("\r\n")
                .append("Content-Disposition: form-data; name=\"")
                .append(fileFieldName)
                .append("\"; filename=")
                .append("\"")
                .append(fileName)
                .append("\"")
                .append("\r\n")
                .append("Content-Type: ")
                .append("application/octet-stream").append("\r\n")
                .append("Content-Transfer-Encoding: binary").append("\r\n");
        outputStream.write(sb.toString().getBytes());
        outputStream.write("\r\n".getBytes());
        outputStream.write(fileValue);
        outputStream.write("\r\n".getBytes());
    }

    private static void appendTextPart(StringBuilder builder, String key, String value, String boundaryString) {
        // The blank CRLF line separates the part headers from the text value.
        builder.append("--").append(boundaryString).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n")
                .append("Content-Type: text/plain; charset=").append("UTF-8").append("\r\n").append("\r\n")
                .append(value).append("\r\n");
    }

    private static void configureConnection(HttpURLConnection conn, HttpMethod requestMethod, Map<String, String> headers) throws ProtocolException {
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
        conn.setRequestProperty("Cache-Control", "no-cache");
        // Caller headers are applied after the defaults, so they replace any default with the same
        // name.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }
        conn.setRequestMethod(requestMethod.toString());
        // Only POST enables output, which sendMultipartPost needs before it can call
        // getOutputStream.
        if (requestMethod == HttpMethod.POST) {
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }
    }

    private static void writeMultipartBody(Map<String, String> params, String fileFieldName, Map<String, FilePart> fileByteMap, BufferedOutputStream outputStream, String boundaryString) throws IOException {
        boolean isMultipart = false;
        StringBuilder sb = new StringBuilder();
        // Parameters with null values are skipped. isMultipart records whether any part was
        // written.
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                isMultipart = true;
                appendTextPart(sb, key, params.get(key), boundaryString);
            }
        }
        if (sb.length() > 0) {
            outputStream.write(sb.toString().getBytes());
        }
        // File parts need a non-empty field name, and each non-empty FilePart is written under
        // that one field name. The part's own fileName is used, not the map key.
        if (!TextUtils.isEmpty(fileFieldName) && fileByteMap != null && fileByteMap.size() > 0) {
            for (String fileName : fileByteMap.keySet()) {
                FilePart filePart = fileByteMap.get(fileName);
                if (filePart.data != null && filePart.data.length > 0) {
                    isMultipart = true;
                    writeFilePart(fileFieldName, filePart.fileName, filePart.data, boundaryString, outputStream);
                }
            }
        }
        // The closing boundary is written only if at least one part was, so an all-null parameter
        // map sends an empty body.
        if (isMultipart) {
            writeMultipartEnd(outputStream, boundaryString);
        }
    }

    public static String sendMultipartPost(HttpRequest request, String savePath) throws IOException {
        HttpURLConnection conn = null;
        BufferedReader bufferedReader = null;
        BufferedOutputStream outputStream = null;
        // A fresh random UUID per request serves as the boundary, so it is unlikely to appear
        // inside the part data.
        String boundaryString = UUID.randomUUID().toString();

        try {
            URL url = new URL(request.getUrl());
            conn = openConnection(url);
            configureConnection(conn, HttpMethod.POST, request.getHeaders());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryString);
            conn.connect();

            // The body, file parts included, is written only when the parameter map is non-empty.
            // With no params nothing is written, even if files are set.
            if (request.getParams() != null && request.getParams().size() > 0) {
                outputStream = new BufferedOutputStream(conn.getOutputStream());
                writeMultipartBody(request.getParams(), request.getFileFieldName(), request.getFiles(), outputStream, boundaryString);
                outputStream.flush();
            }

            // Unlike sendGetRequest, exceptions are not caught here and propagate to the caller.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return "";
            } else {
                InputStream inputStream = conn.getInputStream();
                String contentEncoding = conn.getContentEncoding();

                if (!TextUtils.isEmpty(savePath)) {
                    CommonUtils.writeStreamToFile(new BufferedInputStream(decodeContentStream(contentEncoding, inputStream)), savePath);
                    return "OK";
                } else {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(decodeContentStream(contentEncoding, inputStream))
                    );
                    return readAll(bufferedReader);
                }
            }
        } finally {
            IoUtils.closeQuietly(conn);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(bufferedReader);
        }
    }

    public enum HttpMethod {
        GET, POST;
    }
}
