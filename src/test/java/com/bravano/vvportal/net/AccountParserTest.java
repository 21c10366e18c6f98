/*
 * Drives ApiParser's account, company and app-setup parsers with answers that PortalServer.encode
 * builds from the same header map the request used. It then checks what they leave on the shared
 * VVPApplication singleton, in the member and client_setting tables, in preferences and in
 * broadcasts. setUp opens the database and registers a receiver, and tearDown undoes both.
 * Broadcasts reach the receiver only after the main looper is idled. Values written to app.user or
 * app.appInfo carry over between assertions in a test, so the order of calls inside each test
 * matters.
 */
package com.bravano.vvportal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.prefs.AppPrefs;
import com.bravano.vvportal.prefs.LoginPagePrefs;
import com.bravano.vvportal.server.PortalServer;
import com.bravano.vvportal.util.BroadcastHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ApiParser's account answers and the rules under them: decoding, status handling, the app setup check. */
@RunWith(RobolectricTestRunner.class)
public class AccountParserTest {
    /**
     * Single-quoted JSON for one user, which org.json accepts. user_mail is null and is expected
     * back as an empty string; tests change single fields by string replace, such as Ada to Ann.
     */
    private static final String USER = "{'user_id':42,'user_type':1,'user_nickname':'Ada','user_account':'ada',"
            + "'user_pn':'13800000000','user_mail':null,'user_login_token':'t0k','user_logo_url':'a.png','balance':3.5}";

    /**
     * The parsers write the user, member, server time and app info onto this singleton, so most
     * results are read from here rather than from return values.
     */
    private final VVPApplication app = VVPApplication.instance;
    /**
     * Filled in arrival order by the receiver, so tests take entries from index 0 to check order.
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };
    /**
     * Every parser call receives this connection, so rows land where loginStatus and the
     * client_setting queries read them.
     */
    private BookRecord d;

    @Before
    public void setUp() {
        // Must be open before any parser call; tearDown closes it through the same holder.
        d = DbConnectionHolder.getInstance().openDatabase();
        // Kick-out and the literal book_invalid action are the two actions statusHandling waits
        // for.
        IntentFilter filter = new IntentFilter(BroadcastHelper.ACTION_KICK_OUT);
        filter.addAction("book_invalid");
        BroadcastHelper.register(receiver, filter);
    }

    @After
    public void tearDown() {
        // Unregistering first means no later broadcast adds to this test's actions list.
        BroadcastHelper.unregister(receiver);
        DbConnectionHolder.getInstance().closeDatabase();
    }

    /** An encoded answer for the request whose X-* values head holds. */
    private static String encoded(Map<String, String> head, String json) throws Exception {
        // The same head must later go to the parser: decoding with a changed map throws, as
        // requestDecodedRoundTripAndErrors shows.
        return PortalServer.encode(head, new JSONObject(json));
    }

    /**
     * Reads member_login_status for one member id.
     */
    private int loginStatus(int memberId) {
        Cursor c = d.query("member", new String[]{"member_login_status"}, "member_id=?", new String[]{String.valueOf(memberId)}, null, null, null);
        // A missing row gives -1, so "no row" stays distinct from the logged-out status 0.
        int status = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return status;
    }

    @Test
    public void accountResponsesStoreAndReport() throws Exception {
        // baseParams supplies the X-* values that both encode and the parser use, so one map
        // serves both sides.
        Map<String, String> head = RequestBuilder.baseParams();
        // A full login returns 1, makes app.user and app.member the same object, turns the null
        // mail into "", marks member 42 logged in (1) and stores time as app.serverTime.
        assertEquals(1, ApiParser.parseLoginResult(d, encoded(head, "{'status':1,'time':1700000000,'user':" + USER + "}"), head));
        assertEquals(42, app.user.id);
        assertSame(app.user, app.member);
        assertEquals("", app.user.mail);
        assertEquals(1, loginStatus(42));
        assertEquals(1700000000L, app.serverTime);
        // Status 1 with no user object gives 1110 instead of 1, while any other status, here 1216,
        // is returned unchanged.
        assertEquals(1110, ApiParser.parseLoginResult(d, encoded(head, "{'status':1}"), head));
        assertEquals(1216, ApiParser.parseLoginResult(d, encoded(head, "{'status':1216}"), head));

        // The fetched user carries the new nickname, and its loginTime equals the login time
        // AppPrefs holds.
        KickMemberInfo fetched = ApiParser.parseUser(d, encoded(head, "{'status':1,'user':" + USER.replace("Ada", "Ann") + "}"), head);
        assertEquals("Ann", fetched.nickname);
        assertEquals(AppPrefs.getLoginTime(), fetched.loginTime);

        // Takes head before body and returns a two-element array: [0] the decoded user, [1] the
        // status, so 1216 still yields a user whose account holds user_pn, not user_account.
        Object[] registered = ApiParser.parseRegisterUser(d, head, encoded(head, "{'status':1216,'user':" + USER + "}"));
        assertEquals(1216, registered[1]);
        assertEquals("13800000000", ((KickMemberInfo) registered[0]).account);

        // Company info comes back as a String array with the company name first.
        String[] company = ApiParser.parseCompanyInfo(d, encoded(head, "{'status':1,'info':{'company_name':'Bravano',"
                + "'company_logo_url':'l.png','helpdesk_tel':'1','helpdesk_mail':'m@x'}}"), head);
        assertEquals("Bravano", company[0]);

        String appInfo = "{'status':1,'app_type_id':1,'page_show_type':1,'app_backcolor':'#ff0000','app_login_cover_url':'c.png',"
                + "'app_html_domain':'http://127.0.0.1:9','page':[{'page_id':3,'page_name':'Shelf'}],'config':{'speedOss2Url':'http://oss'}}";
        // A complete answer returns 1. It stores the oss URL on app.appInfo, the html domain in
        // AppPrefs, the colour in LoginPagePrefs, and each page name under a page_name_<id> key
        // (page 3 here).
        assertEquals(1, ApiParser.parseAppInfo(d, encoded(head, appInfo), head));
        assertEquals("http://oss", app.appInfo.ossUrl);
        assertEquals("http://127.0.0.1:9", AppPrefs.getHtmlDomain());
        // "#ff0000" is kept as an ARGB int with full alpha, so the expected value is 0xffff0000.
        assertEquals(0xffff0000, app.getSharedPreferences(LoginPagePrefs.NAME, 0).getInt("background_color", 0));
        assertEquals("Shelf", app.getSharedPreferences(AppPrefs.NAME, 0).getString("page_name_3", null));
        // The same answer with an empty speedOss2Url fails with Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, ApiParser.parseAppInfo(d, encoded(head, appInfo.replace("http://oss", "")), head));

        // Logout resets app.user to id 0, clears app.member and sets member 42's login status back
        // to 0.
        assertEquals(1, ApiParser.parseLogoutResult(d, encoded(head, "{'status':1}"), head));
        assertEquals(0, app.user.id);
        assertNull(app.member);
        assertEquals(0, loginStatus(42));
    }

    @Test
    public void statusHandling() throws Exception {
        Map<String, String> head = RequestBuilder.baseParams();
        // A logged-in user 42 makes it visible whether a kick-out clears app.user.
        app.user = new KickMemberInfo(42, 1, 1, 0, 0, "", "", "", "", "", "", "", 1, 1, 0);
        // errorMessage: the first code replaces the status; none gives -1
        assertEquals(1103, ApiParser.parseStatusOrError(d, encoded(head, "{'status':0,'errorMessage':{'phone':1103}}"), head));
        assertEquals(-1, ApiParser.parseStatusOrError(d, encoded(head, "{'status':0}"), head));
        // 1215 kicks out only where the call loads the service
        ApiParser.parseRegisterUser(d, head, encoded(head, "{'status':1215}"));
        // Broadcasts are delivered only when the main looper runs, so it is idled before actions
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(42, app.user.id);
        assertTrue(actions.isEmpty());
        assertEquals(1215, ApiParser.parseStatusAllowKick(d, encoded(head, "{'status':1215}"), head));
        ShadowLooper.idleMainLooper();
        assertEquals(0, app.user.id);
        assertEquals(BroadcastHelper.ACTION_KICK_OUT, actions.remove(0));
        // 4012: the book is invalid
        assertEquals(4012, ApiParser.parseStatusOrError(d, encoded(head, "{'status':4012,'errorMessage':{'b':4012}}"), head));
        ShadowLooper.idleMainLooper();
        assertEquals("book_invalid", actions.remove(0));
    }

    /** Against the server stand-in: the answer decodes with the values the request sent, and only with them. */
    @Test
    public void requestDecodedRoundTripAndErrors() throws Exception {
        // start(0) binds a free port and returns the base URL that AccountApi will call.
        PortalServer server = new PortalServer(new File("stubs/server/catalogue.json"));
        app.hostInfo.baseUrl = server.start(0);
        // User 42 lets the answers echo userId 42.
        app.user = new KickMemberInfo(42, 1, 1, 0, 0, "", "", "", "", "", "", "", 1, 1, 0);
        List<String> bodies = new ArrayList<>();
        List<Map<String, String>> heads = new ArrayList<>();
        // Keeps each body together with the header map that was sent for it; any error fails the
        // test.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(String body, Map<String, String> sentParams) {
                bodies.add(body);
                heads.add(sentParams);
            }

            @Override
            public void onError(Throwable e) {
                fail(e.toString());
            }
        };
        // The server stops in finally, so a failed request does not leave it running.
        try {
            assertTrue(AccountApi.canRequest());
            // The lists are read as soon as these calls return, so each callback must already have
            // run.
            AccountApi.checkCodes("FREE-101,NOPE", callback);
            AccountApi.checkCodes("FREE-101", callback);
        } finally {
            server.stop();
        }
        // The first answer decodes only with its own sent head; it echoes userId 42 and has one
        // ret entry per code in request order: 1 for FREE-101, 4004 for NOPE.
        JSONObject first = new JSONObject(ApiParser.fetchResponse(bodies.get(0), heads.get(0)));
        assertEquals(42, first.getInt("userId"));
        assertEquals(1, first.getJSONArray("ret").getJSONObject(0).getInt("status"));
        assertEquals(4004, first.getJSONArray("ret").getJSONObject(1).getInt("status"));
        // Checking FREE-101 a second time gives 4005.
        JSONObject again = new JSONObject(ApiParser.fetchResponse(bodies.get(1), heads.get(1)));
        assertEquals(4005, again.getJSONArray("ret").getJSONObject(0).getInt("status"));

        // A copy of the first sent head plus one extra X-NO value, so it no longer matches the
        // request that produced the body.
        Map<String, String> otherRequest = new HashMap<>(heads.get(0));
        otherRequest.put("X-NO", "1");
        // Two bad inputs: an HTML page must throw IOException with the exact message "service
        // error", and a real body under the wrong head must throw IOException with any message.
        for (String[] bad : new String[][]{{"<html><div>fault</div></html>", "service error"}, {bodies.get(0), null}}) {
            try {
                ApiParser.fetchResponse(bad[0], otherRequest);
                fail();
            } catch (IOException e) {
                if (bad[1] != null) assertEquals(bad[1], e.getMessage());
            }
        }
    }

    @Test
    public void appSetupNeedsEveryField() throws Exception {
        Map<String, String> head = RequestBuilder.baseParams();
        String setup = "{'status':1,'appType':1,'companyId':7,'companyIdentifier':'bravano','appIdentifier':'vvp',"
                + "'coinName':'coin','pageShowType':1,'config':{'speedUrl':'http://speed','shareUrl':'http://share'}}";
        // An empty companyIdentifier gives Integer.MIN_VALUE and nothing is written: no
        // client_setting row, companyId still 0, no key file.
        assertEquals(Integer.MIN_VALUE, ApiParser.parseAppSetup(d, head, encoded(head, setup.replace("bravano", "")), "s", "a", "k"));
        Cursor c = d.query("client_setting", null, null, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(0, app.appInfo.companyId);
        assertFalse(AppPrefs.isKeyFileCreated());

        // The full answer returns 1, sets companyId and speedUrl on app.appInfo, creates the key
        // file and writes the identifier and share URL to client_setting.
        assertEquals(1, ApiParser.parseAppSetup(d, head, encoded(head, setup), "s", "a", "k"));
        assertEquals(7, app.appInfo.companyId);
        assertEquals("http://speed", app.appInfo.speedUrl);
        assertTrue(AppPrefs.isKeyFileCreated());
        c = d.query("client_setting", new String[]{"company_identifier", "share_url"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("bravano", c.getString(0));
        assertEquals("http://share", c.getString(1));
        c.close();
    }
}
