// Stand-in for the portal server, the app's back end, which cannot be had: a small HTTP server on
// loopback that net.AccountApi talks to. It keeps a catalogue file of books, series, free codes,
// accounts and a micro library (stubs/server/catalogue.json) and computes each answer from it and
// the request. Answers that
// ApiParser decodes are deflated, Base64'd and transformed with DemoTool.socialEJinx, keyed by
// HeaderBuilder with the X-NO, X-TS, X-APPID and X-UID values the request sent. Accounts answers
// the account calls and stands in for WeChat's sign-in.
// Runs on its own too: main [port, default 8081] [catalogue file].
package com.bravano.vvportal.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.net.HeaderBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

public class PortalServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final JSONObject catalogue;
    private final Accounts accounts;
    /** Per user id: the period ids the user owns through redeemed codes. */
    private final Map<String, Set<Integer>> owned = new ConcurrentHashMap<>();
    private HttpServer server;

    public PortalServer(File catalogueFile) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), UTF_8));
        accounts = new Accounts(catalogue);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/catalogue.json");
        System.out.println("Portal server at " + new PortalServer(file).start(port));
    }

    /** Port 0 takes a free port. Returns the base url. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code last sent to the account (phone or mail), or null. */
    public String sentCode(String account) {
        return accounts.sentCode(account);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(ex.getRequestURI().getPath(), readForm(ex));
            if (body == null) {
                code = 404;
                body = "";
            }
        } catch (Exception e) {
            // what the real server does on a fault: an HTML page
            body = "<html><div>" + e + "</div></html>";
        }
        byte[] out = body.getBytes(UTF_8);
        // WeChat names no charset (readers take ISO-8859-1 and re-decode)
        ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().startsWith("/sns/") ? "text/plain" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String path, Map<String, String> form) throws Exception {
        String uid = String.valueOf(form.get("X-UID"));
        switch (path) {
            case "/book/detail":
                return detail(form, "books", "book_id", "book_identifier", uid);
            case "/series/detail":
                return detail(form, "series", "series_id", "series_identifier", uid);
            case "/book/paid": {
                JSONArray books = new JSONArray();
                for (String id : ids(form)) {
                    JSONObject b = find("books", "book_id", id);
                    if (b != null) {
                        books.put(book(b, uid));
                    }
                }
                return status(1).put("book", books).toString();
            }
            case "/series/items": {
                JSONArray list = new JSONArray();
                for (String id : ids(form)) {
                    JSONObject s = find("series", "series_id", id);
                    if (s != null) {
                        list.put(new JSONObject().put("series", series(s, uid)).put("book", seriesBooks(s, uid)));
                    }
                }
                return status(1).put("list", list).toString();
            }
            case "/code/check":
                return encode(form, checkCodes(String.valueOf(form.get("codes")).split(","), uid));
            case "/microlib/page":
                return libraryPage(form);
            case "/microlib/group":
                return libraryGroup(form);
            case "/microlib/hotwords":
                return libraryHotWords(form);
            default:
                if (path.startsWith("/sns/")) {
                    JSONObject signIn = accounts.signIn(path, form);
                    return signIn == null ? null : signIn.toString();
                }
                JSONObject account = accounts.answer(path, form);
                return account == null ? null : encode(form, account);
        }
    }

    /** A book or series by id (and identifier, when sent); an unknown one is invalid (4012). */
    private String detail(Map<String, String> form, String kind, String idKey, String identifierKey, String uid) throws JSONException {
        JSONObject item = find(kind, idKey, form.get(idKey));
        String identifier = form.get("identifier");
        if (item == null || (identifier != null && !identifier.isEmpty() && !identifier.equals(item.optString(identifierKey)))) {
            return status(4012).put("errorMessage", new JSONObject().put(idKey, 4012)).toString();
        }
        if (kind.equals("books")) {
            return status(1).put("book", book(item, uid)).toString();
        }
        return status(1).put("series", series(item, uid)).put("book", seriesBooks(item, uid)).toString();
    }

    /** The catalogue's micro library when the request names it, else null. */
    private JSONObject library(Map<String, String> form) throws JSONException {
        JSONObject library = catalogue.getJSONObject("library");
        return library.optString("library_id").equals(form.get("library_id")) ? library : null;
    }

    /** A group of the library, with the library's id, or null. */
    private static JSONObject group(JSONObject library, String groupId) throws JSONException {
        JSONObject group = find(library.getJSONArray("groups"), "group_id", groupId);
        return group == null ? null : new JSONObject(group.toString()).put("library_id", library.getInt("library_id"));
    }

    /** The page: the library's channels in order, each with its groups (without items). */
    private String libraryPage(Map<String, String> form) throws JSONException {
        JSONObject library = library(form);
        if (library == null) {
            return unknown("library_id");
        }
        JSONArray channels = new JSONArray();
        JSONArray all = library.getJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject channel = new JSONObject(all.getJSONObject(i).toString());
            JSONArray groupIds = (JSONArray) channel.remove("group_ids");
            JSONArray groups = new JSONArray();
            for (int j = 0; j < groupIds.length(); j++) {
                groups.put(group(library, groupIds.getString(j)).put("channel_id", channel.getInt("channel_id")));
            }
            channels.put(channel.put("channel_order", i + 1).put("group", groups));
        }
        return status(1).put("channel", channels).toString();
    }

    /** One group with its items, in the group's order (rel_order), on one page. */
    private String libraryGroup(Map<String, String> form) throws JSONException {
        JSONObject library = library(form);
        JSONObject group = library == null ? null : group(library, form.get("group_id"));
        if (group == null) {
            return unknown("group_id");
        }
        JSONArray itemIds = group.getJSONArray("item_ids");
        JSONArray items = new JSONArray();
        for (int i = 0; i < itemIds.length(); i++) {
            items.put(new JSONObject(find(library.getJSONArray("items"), "item_id", itemIds.getString(i)).toString())
                    .put("library_id", library.getInt("library_id")).put("group_id", group.getInt("group_id")).put("rel_order", i + 1));
        }
        return status(1).put("pageTotal", 1).put("group", group).put("group_items", new JSONObject().put("item", items)).toString();
    }

    /** The library's hot words, each with the library's id. */
    private String libraryHotWords(Map<String, String> form) throws JSONException {
        JSONObject library = library(form);
        if (library == null) {
            return unknown("library_id");
        }
        JSONArray words = new JSONArray(library.getJSONArray("keywords").toString());
        for (int i = 0; i < words.length(); i++) {
            words.getJSONObject(i).put("library_id", library.getInt("library_id"));
        }
        return status(1).put("keyword", words).toString();
    }

    private static String unknown(String field) throws JSONException {
        return status(4004).put("errorMessage", new JSONObject().put(field, 4004)).toString();
    }

    /** Each code: 1 when redeemed now, 4005 when the user owns it already, 4004 when unknown. */
    private JSONObject checkCodes(String[] codes, String uid) throws JSONException {
        JSONArray ret = new JSONArray();
        for (String code : codes) {
            JSONObject entry = new JSONObject().put("code", code);
            JSONObject c = find("codes", "code", code);
            if (c == null) {
                ret.put(entry.put("status", 4004));
                continue;
            }
            int periodId = c.getInt("period_id");
            boolean isBook = c.getInt("item_type") == 1;
            JSONObject item = isBook ? find("books", "book_id", c.getString("item_id"))
                    : find("series", "series_id", c.getString("item_id"));
            String prefix = isBook ? "book_" : "series_";
            entry.put("status", owned(uid).add(periodId) ? 1 : 4005)
                    .put("itemPeriodId", periodId)
                    .put("is_exist_buy_series", isBook && ownedBySeries(item, uid) ? 2 : 1)
                    .put("buyRecords", new JSONArray().put(new JSONObject()
                            .put("buy_company_id", item.getInt("company_id"))
                            .put("buy_item_id", c.getInt("item_id"))
                            .put("item_identifier", item.getString(prefix + "identifier"))
                            .put("company_id", item.getInt("company_id"))
                            .put("company_identifier", item.getString("company_identifier"))
                            .put("buy_item", c.getInt("item_type"))
                            .put("buy_period_id", periodId)
                            .put("is_active", 1)
                            .put("buy_time", System.currentTimeMillis() / 1000L)));
            ret.put(entry);
        }
        return status(1).put("userId", Integer.parseInt(uid)).put("ret", ret);
    }

    /** The book as the user sees it: its periods paid (2) only where the user owns them. */
    private JSONObject book(JSONObject catalogueBook, String uid) throws JSONException {
        JSONObject b = withPayState(catalogueBook, uid);
        b.put("is_exist_buy_series", ownedBySeries(catalogueBook, uid) ? 2 : 1);
        return b;
    }

    private JSONObject series(JSONObject catalogueSeries, String uid) throws JSONException {
        JSONObject s = withPayState(catalogueSeries, uid);
        JSONArray ids = catalogueSeries.getJSONArray("book_ids");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            all.append(i > 0 ? "," : "").append(ids.getInt(i));
        }
        s.remove("book_ids");
        return s.put("book_all", all.toString());
    }

    private JSONArray seriesBooks(JSONObject catalogueSeries, String uid) throws JSONException {
        JSONArray books = new JSONArray();
        JSONArray ids = catalogueSeries.getJSONArray("book_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = find("books", "book_id", ids.getString(i));
            if (b != null) {
                books.put(book(b, uid));
            }
        }
        return books;
    }

    private JSONObject withPayState(JSONObject item, String uid) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        JSONArray periods = copy.optJSONArray("period_e_book");
        for (int i = 0; periods != null && i < periods.length(); i++) {
            JSONObject p = periods.getJSONObject(i);
            p.put("payed", owned(uid).contains(p.getInt("id")) ? 2 : 1);
        }
        return copy;
    }

    /** The user owns a series that holds this book. */
    private boolean ownedBySeries(JSONObject book, String uid) throws JSONException {
        JSONArray all = catalogue.getJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            boolean holds = false;
            JSONArray ids = s.getJSONArray("book_ids");
            for (int j = 0; j < ids.length(); j++) {
                holds |= ids.getInt(j) == book.getInt("book_id");
            }
            JSONArray periods = s.getJSONArray("period_e_book");
            for (int j = 0; holds && j < periods.length(); j++) {
                if (owned(uid).contains(periods.getJSONObject(j).getInt("id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Set<Integer> owned(String uid) {
        return owned.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    private JSONObject find(String kind, String key, String value) throws JSONException {
        return find(catalogue.getJSONArray(kind), key, value);
    }

    private static JSONObject find(JSONArray all, String key, String value) throws JSONException {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String[] ids(Map<String, String> form) {
        String ids = form.get("ids");
        return ids == null || ids.isEmpty() ? new String[0] : ids.split(",");
    }

    static JSONObject status(int status) throws JSONException {
        return new JSONObject().put("status", status).put("time", System.currentTimeMillis() / 1000L);
    }

    /** Deflate, Base64, then the keyed transform; ApiParser.requestDecoded undoes them in reverse. */
    public static String encode(Map<String, String> form, JSONObject answer) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(answer.toString().getBytes(UTF_8));
        }
        String key = HeaderBuilder.build(form.get("X-NO"), form.get("X-TS"), form.get("X-APPID"), form.get("X-UID"));
        return DemoTool.socialEJinx(key, Base64.getEncoder().encodeToString(packed.toByteArray()));
    }

    /** The fields of a multipart (HttpClient) or url-encoded (Volley) body, and the query. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            putEncoded(form, query);
        }
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            for (String part : body.split("--" + type.substring(b + 9))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(split > 0 ? part.substring(0, split) : "");
                if (m.find()) {
                    // a part ends with CRLF
                    form.put(m.group(1), part.substring(split + 4, part.length() - 2));
                }
            }
        } else if (!body.isEmpty()) {
            putEncoded(form, body);
        }
        return form;
    }

    private static void putEncoded(Map<String, String> form, String encoded) {
        for (String field : encoded.split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(field.substring(0, eq), UTF_8), URLDecoder.decode(field.substring(eq + 1), UTF_8));
            }
        }
    }
}
