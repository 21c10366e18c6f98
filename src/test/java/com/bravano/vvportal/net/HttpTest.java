/*
 * Exercises HttpClient, HttpRequests and a Volley HeadersStringRequest against a
 * com.sun.net.httpserver server that starts on a free local port before each test and stops after
 * it. The server echoes the raw query for GET or the body for POST. On /gzip and /deflate it
 * compresses the echo; on /br it only sets the header. It keeps the last Content-Type and body in
 * volatile fields, because its handler runs on the server's thread. The tests check returned text,
 * saved files, the multipart layout, form encoding, and what each helper gives on a 404, an
 * unreadable encoding or a refused connection.
 */
package com.bravano.vvportal.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.android.volley.Request;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.net.http.FilePart;
import com.bravano.vvportal.net.http.HttpClient;
import com.bravano.vvportal.net.http.HttpRequest;
import com.bravano.vvportal.net.http.HttpRequests;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Started in startServer and stopped in stopServer around every test.
     */
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server thread writes these and the test thread reads them.
     */
    private volatile String contentType;
    private volatile String body;

    /** Echoes the raw query (GET) or the body (POST), encoded as the path says; /missing is a 404. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body is read for every request, so contentType and body always describe the last
            // one.
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            // GET echoes the raw, still URL-encoded query, so params() comes back as "k=a+b&n=1".
            byte[] out = ("POST".equals(ex.getRequestMethod()) ? body : ex.getRequestURI().getRawQuery()).getBytes(UTF_8);
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            if (path.equals("/gzip") || path.equals("/deflate")) {
                try (OutputStream compressor = path.equals("/gzip") ? new GZIPOutputStream(packed) : new DeflaterOutputStream(packed)) {
                    compressor.write(out);
                }
                out = packed.toByteArray();
                // path.substring(1) turns /gzip or /deflate into the matching Content-Encoding
                // value.
                ex.getResponseHeaders().set("Content-Encoding", path.substring(1));
            } else if (path.equals("/br")) {
                // The header claims br while the bytes stay plain; sendGetRequest is expected to
                // return "" for this path.
                ex.getResponseHeaders().set("Content-Encoding", "br");
            }
            // The declared length is that of the bytes actually sent, after any compression.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper, with its clock, until done: Volley delivers there (ImageLoader after 100 ms). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds. Each pass advances the looper clock by 10 ms and sleeps 10
        // ms of real time, so Volley's worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static Map<String, String> params() {
        // LinkedHashMap keeps k before n, so the expected strings have a fixed order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("k", "a b");
        // Expected to be left out of every encoding.
        params.put("skipped", null);
        params.put("n", "1");
        return params;
    }

    @Test
    public void getPostRxAndVolleyFormReachTheServer() throws Exception {
        // The gzip echo is decoded back to the query; a null path returns the text itself.
        assertEquals("k=a+b&n=1", HttpClient.sendGetRequest(new ParamRequest(base + "/gzip", params()), null));
        File saved = new File(VVPApplication.instance.getCacheDir(), "dl/q.txt");
        // With a save path the call returns "OK" and writes the inflated body to the file instead.
        assertEquals("OK", HttpClient.sendGetRequest(new ParamRequest(base + "/deflate", params()), saved.getPath()));
        assertEquals("k=a+b&n=1", new String(Files.readAllBytes(saved.toPath()), UTF_8));

        HttpRequest post = new ParamRequest(base + "/plain", Collections.singletonMap("name", "v1"));
        // One file part named upload, with file name a.txt and its bytes.
        post.setFiles("upload", Collections.singletonMap("a.txt", new FilePart("a.txt", "file-bytes".getBytes(UTF_8))));
        String echoed = HttpClient.sendMultipartPost(post, null);
        // The boundary after "boundary=" is reused to check how the body ends.
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(echoed, echoed.contains("name=\"name\"") && echoed.contains("v1")
                && echoed.contains("name=\"upload\"; filename=\"a.txt\"") && echoed.contains("file-bytes"));
        // the last part's content ends where its line break and the closing boundary begin
        assertTrue(body, body.endsWith("\r\n\r\nfile-bytes\r\n--" + contentType.substring(contentType.indexOf('=') + 1) + "--\r\n"));

        // With a null second argument, fetchText emits the echoed query; blockingFirst waits for
        // that first item.
        assertEquals("k=a+b&n=1", HttpRequests.fetchText(new ParamRequest(base + "/plain", params()), null).blockingFirst());
        Map<String, String> sent = Collections.singletonMap("id", "7");
        // Posts the map as multipart and pairs the server's text with the very map that was sent.
        Pair<String, Map<String, String>> pair = HttpRequests.fetchPairByUrl(base + "/plain", sent).blockingFirst();
        assertTrue(pair.first, pair.first.contains("name=\"id\"") && pair.first.contains("7"));
        assertEquals(sent, pair.second);

        AtomicReference<String> reply = new AtomicReference<>();
        Map<String, String> form = new LinkedHashMap<>();
        form.put("account", "u 1");
        form.put("pwd", "x&y");
        // Volley delivers on the main looper, so await pumps it until reply is set; errors also
        // set reply, so await ends either way.
        VVPApplication.instance.requestQueue.add(new HeadersStringRequest(Request.Method.POST, base + "/plain",
                reply::set, e -> reply.set("error " + e), form));
        await(() -> reply.get() != null);
        assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
        // The form is URL-encoded: the space in "u 1" becomes + and the & in "x&y" becomes %26.
        assertTrue(reply.get(), reply.get().startsWith("account=u+1&pwd=x%26y"));
    }

    @Test
    public void failuresGiveEmptyTextOrRxError() throws Exception {
        // A 404, a failed multipart post and the br body each give an empty string, not an
        // exception.
        assertEquals("", HttpClient.sendGetRequest(new ParamRequest(base + "/missing", params()), null));
        assertEquals("", HttpClient.sendMultipartPost(new ParamRequest(base + "/missing", params()), null));
        assertEquals("", HttpClient.sendGetRequest(new ParamRequest(base + "/br", params()), null));
        int closedPort;
        // A socket is bound to a port and closed again, so connections to that port are refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        // The refused connection reaches fetchPairByUrl as an IOException error, while
        // fetchTextByUrl emits "" instead.
        HttpRequests.fetchPairByUrl("http://127.0.0.1:" + closedPort + "/x", params()).test().assertError(IOException.class);
        assertEquals("", HttpRequests.fetchTextByUrl("http://127.0.0.1:" + closedPort + "/x", null).blockingFirst());
    }
}
