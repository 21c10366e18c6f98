package com.bravano.vvportal.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.event.qq.QQLoginCompleteEvent;
import com.bravano.vvportal.net.AccountApi;
import com.bravano.vvportal.net.RequestCallback;
import com.bravano.vvportal.net.http.HttpClient;
import com.bravano.vvportal.server.PortalServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** ThirdPartyLogin: WeChat and QQ sign-in through the stand-ins and the portal server to their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private final VVPApplication app = VVPApplication.instance;
    private final Tencent tencent = Tencent.createInstance("-1", app);
    private PortalServer server;
    private BroadcastLog log;

    @Before
    public void setUp() throws Exception {
        server = new PortalServer(new File("stubs/server/catalogue.json"));
        // Port 0 takes a free port; every request then goes to this local server.
        app.hostInfo.baseUrl = server.start(0);
        // One log for all four outcomes, so each await takes only the broadcast of its own action.
        log = new BroadcastLog("third_login_success", "third_login_bind_pn", "third_login_kick_member", "third_login_fail");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wechatAndQqEndInTheirBroadcasts() throws Exception {
        // a WeChat user new to the server signs up without a phone (setting 0, the sign-in asks none)
        ThirdPartyLogin.onWechatAuthResp(wechatConsent("wx-code-tao"));
        // The default is true, so false shows the extra was sent as false.
        assertFalse(log.await("third_login_success").getBooleanExtra("IS_BIND_PHONE", true));
        KickMemberInfo member = app.member;
        assertEquals(Arrays.asList("陶然", 1, 23, 4), Arrays.asList(member.nickname, member.sex, member.provinceId, member.type));
        // The signed-in member becomes both app.member and app.user, as one object.
        assertSame(member, app.user);

        // the QQ user of a bound account
        ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-ada"));
        log.await("third_login_success");
        assertEquals(Arrays.asList(501, "13800000001"), Arrays.asList(app.member.id, app.member.phone));

        // no bound phone: 4013 parks the QQ profile until a phone is bound
        ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-ben"));
        KickMemberInfo pending = (KickMemberInfo) log.await("third_login_bind_pn").getSerializableExtra("KEY_WORKER_DATA");
        // The parked profile keeps the openid as its token.
        assertEquals(Arrays.asList("qq-ben", "Ben", 3, 1, 1), Arrays.asList(pending.token, pending.nickname, pending.type, pending.sex, pending.provinceId));
        // The broadcast profile and the parked one are the same object.
        assertSame(app.bindPendingMember, pending);

        // signed in on another device: the kick, with the member
        ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-kim"));
        assertEquals(503, ((KickMemberInfo) log.await("third_login_kick_member").getSerializableExtra("KEY_WORKER_DATA")).id);
    }

    @Test
    public void phoneBindingAndFailures() throws Exception {
        // the bind-phone setting makes WeChat's sign-up a bind request (type 5): 4013, then the
        // parked profile is bound to a phone with its code and signs in
        app.bindPhoneSetting.mode = 1;
        ThirdPartyLogin.onWechatAuthResp(wechatConsent("wx-code-tao"));
        assertEquals(5, ((KickMemberInfo) log.await("third_login_bind_pn").getSerializableExtra("KEY_WORKER_DATA")).type);
        BroadcastLog register = new BroadcastLog("register_one_success");
        // The code request's answer goes through RegisterWorker under flag 40 and reports data 1.
        AccountApi.requestCode("bind", "13900000009", 3, toWorker(40));
        assertEquals(1, register.await("register_one_success").getIntExtra("KEY_WORKER_DATA", 0));
        // the kept avatar goes with the bind, which ends the pending sign-in
        app.bindPendingAvatar = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // sentCode reads the code the local server issued for this number, so the bind sends the
        // right one.
        AccountApi.bindPhone("bind", "13900000009", server.sentCode("13900000009"), toWorker(45));
        assertEquals(1, register.await("register_one_success").getIntExtra("KEY_WORKER_DATA", 0));
        // The bound user keeps the parked nickname and type 5, takes the phone as phone and
        // account, and gets an avatar path built from its id.
        assertEquals(Arrays.asList("陶然", "13900000009", 5, "13900000009", "avatar/" + app.user.id + ".png"),
                Arrays.asList(app.user.nickname, app.user.phone, app.user.type, app.user.account, app.user.logoUrl));
        // The parked profile is cleared once the bind has signed in.
        assertNull(app.bindPendingMember);

        // a WeChat code the sign-in does not know, a QQ user it does not know, an answer that is
        // not the SDK's JSON
        ThirdPartyLogin.onWechatAuthResp(wechatConsent("wx-code-forged"));
        log.await("third_login_fail");
        // an answer whose state is not the one the request sent
        SendAuth.Resp forged = wechatConsent("wx-code-tao");
        // The code is a known one, so only the changed state can make this fail.
        forged.state = "forged";
        ThirdPartyLogin.onWechatAuthResp(forged);
        log.await("third_login_fail");
        ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-nobody"));
        log.await("third_login_fail");
        // An event built from a plain string, not from a JSON object.
        ThirdPartyLogin.loginQq(tencent, new QQLoginCompleteEvent("not a sign-in answer"));
        log.await("third_login_fail");

        // the server takes the sign-up without answering in time, and the retry finds no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A 500 ms read timeout makes the unanswered request fail in half a second instead of 30
        // s; the finally block puts 30000 back for the later steps.
        ReflectionHelpers.setStaticField(HttpClient.class, "readTimeout", 500);
        AtomicReference<Socket> taken = new AtomicReference<>();
        // A loopback socket with a backlog of 1 that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.hostInfo.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
            // Once the connection is taken, the active network is cleared, so the retry after the
            // timeout finds no network.
            new Thread(() -> {
                try {
                    taken.set(silent.accept());
                    shadowOf(cm).setActiveNetworkInfo(null);
                } catch (IOException ignored) {
                }
            }).start();
            ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-ada"));
            log.await("third_login_fail");
            taken.get().close();
        } finally {
            ReflectionHelpers.setStaticField(HttpClient.class, "readTimeout", 30000);
        }

        // no network: nothing is sent
        ThirdPartyLogin.loginQq(tencent, qqSignIn("qq-ada"));
        log.await("third_login_fail");
    }

    /** What RegisterOneFragment does with an answer: flag 45 (bind) logs in, the others check the status. */
    private static RequestCallback toWorker(int flag) {
        return new RequestCallback() {
            @Override
            public void onResponse(String body, Map<String, String> sentParams) {
                // Only flag 45 goes through sendRequestWithBind with true, which signs in; the
                // other flags just check the status.
                if (flag == 45) {
                    RegisterWorker.sendRequestWithBind(flag, true, body, sentParams);
                } else {
                    RegisterWorker.sendRequest(flag, body, sentParams);
                }
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }

    /** WeChat's answer to the auth request that the login dialog sends, with that request's state. */
    private static SendAuth.Resp wechatConsent(String code) {
        // A one-element array, because the lambda can only capture effectively final locals.
        SendAuth.Req[] sent = new SendAuth.Req[1];
        // Every call on the proxy stores its first argument as the sent SendAuth.Req and returns
        // true, so sendWechatAuthRequest may only call methods whose first argument is that
        // request.
        ThirdPartyLogin.sendWechatAuthRequest((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> (sent[0] = (SendAuth.Req) args[0]) != null));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // Copying the request's state makes the answer match the request; the forged case changes
        // it afterwards.
        resp.state = sent[0].state;
        return resp;
    }

    private static QQLoginCompleteEvent qqSignIn(String openId) throws Exception {
        // expires_in is a string of seconds: 7776000 s is 90 days.
        return new QQLoginCompleteEvent(new JSONObject().put("openid", openId)
                .put("access_token", "qq-token-" + openId).put("expires_in", "7776000"));
    }
}
