/*
 * Drives PortalActivity's login dialog and its register, forgot-password and bind-phone steps
 * against a PortalServer on loopback, fed from the catalogue JSON. Each test gets a new server and
 * activity. Every click first moves the main looper's clock by a second. Every wait alternates 20
 * ms of looper time with 20 ms of real sleep, so the server thread and background workers can
 * answer while the UI thread's queue still runs. Dialogs and steps are found as fragments by tag,
 * and register steps are tagged FRAG_REGISTER followed by their type number (1, 2 or 3).
 */
package com.bravano.vvportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.ScreenText;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.server.PortalServer;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.PasswordEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The portal screen's login and register dialogs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {
    /**
     * The shared application object. Tests read and set its hostInfo, member and user directly.
     */
    private final VVPApplication app = VVPApplication.instance;
    private PortalServer server;
    private ActivityController<PortalActivity> controller;
    private PortalActivity activity;

    /**
     * The server must be started and baseUrl set before setup(), so that the activity's first
     * requests already go to the loopback server. Port 0 lets the system choose a free port, and
     * start returns the resulting URL.
     */
    @Before
    public void setUp() throws Exception {
        // frames (the countdown) run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        server = new PortalServer(new File("stubs/server/catalogue.json"));
        app.hostInfo.baseUrl = server.start(0);
        controller = Robolectric.buildActivity(PortalActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The activity is torn down before the server stops, so that no screen is left waiting on a
     * closed server.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Registers for the "login_worker_success" broadcast before logging in, so the broadcast from
     * the login worker cannot be missed.
     */
    @Test
    public void accountLoginStoresMemberClosesDialogAndShowsMember() throws Exception {
        List<Intent> results = new ArrayList<>();
        BroadcastHelper.register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("login_worker_success"));
        login("ada", "ada-pass");
        await(() -> fragment(PortalActivity.FRAG_FORCE_LOGIN) == null);
        // getIntExtra's default of 0 makes a missing KEY_WORKER_DATA extra fail the check against
        // 1.
        assertEquals(1, results.get(0).getIntExtra("KEY_WORKER_DATA", 0));
        // The broadcast carries the encoded password, not the typed one.
        assertEquals(PasswordEncoder.encode("ada-pass"), results.get(0).getStringExtra("KEY_LOGIN_PWD"));
        assertEquals(501, app.member.id);
        assertEquals(activity.getString(R.string.portal_member, "Ada"), text(v(R.id.tv_portal_member)));
        // A member row with id 501 and login status 1 proves that the login was also persisted.
        // Every openDatabase is paired with the closeDatabase below.
        Cursor c = DbConnectionHolder.getInstance().openDatabase().query("member", null,
                "member_id=? AND member_login_status=?", new String[]{"501", "1"}, null, null, null);
        assertTrue(c.moveToFirst());
        c.close();
        DbConnectionHolder.getInstance().closeDatabase();
    }

    /**
     * Rebuilds the activity from saved state first, so the checks below run on a login dialog that
     * was restored rather than freshly created.
     */
    @Test
    public void loginAlertsKickAndButtons() throws Exception {
        // the dialog restored after a rotation still reaches the screen
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(PortalActivity.class).setup(state);
        activity = controller.get();
        // Empty fields and a wrong password both end in the same sts_12025 alert. alert()
        // dismisses it each time, so the second login can run.
        login("", "");
        assertEquals(activity.getString(R.string.sts_12025), alert("ALERT_FORCE_LOGIN_PAGE"));
        login("ada", "wrong");
        assertEquals(activity.getString(R.string.sts_12025), alert("ALERT_FORCE_LOGIN_PAGE"));
        // register and forgot password open their steps; guest closes the dialog
        assertTrue(ScreenText.of(open(R.id.btn_force_register, 1)).contains(activity.getString(R.string.sts_12044)));
        close(1);
        assertTrue(ScreenText.of(open(R.id.btn_force_forget_pwd, 2)).contains(activity.getString(R.string.sts_12033)));
        close(2);
        // Guest login needs no server answer check: the dialog is only expected to go, and the
        // screen then shows the guest label.
        click(v(R.id.btn_force_guest_login));
        await(() -> fragment(PortalActivity.FRAG_FORCE_LOGIN) == null);
        assertEquals(activity.getString(R.string.portal_guest), text(v(R.id.tv_portal_member)));
    }

    @Test
    public void kickedLoginAsksAndLogsInHere() throws Exception {
        // 1216: signed in on another device; yes logs in again with the same account and password
        login("lin", "lin-pass");
        // The kick question comes from the server's reply, so the test waits for its fragment
        // instead of checking at once.
        await(() -> fragment("ALERT_KICK_MEMBER") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment("ALERT_KICK_MEMBER")).getDialog();
        assertEquals(activity.getString(R.string.login_kicked_ask), text(dialog.findViewById(android.R.id.message)));
        // No member is stored while the question is open. Only the positive button leads to the
        // second login, which yields member 502.
        assertNull(app.member);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> fragment(PortalActivity.FRAG_FORCE_LOGIN) == null);
        assertEquals(502, app.member.id);
    }

    /**
     * Registers a new phone through step 1, using the code the server records as sent. It then
     * takes a logged-in member through the rebind button to step 3.
     */
    @Test
    public void codeVerifyRebindAndBind() throws Exception {
        View one = open(R.id.btn_force_register, 1);
        TextView getCode = one.findViewById(R.id.tv_register_get_code);
        ((TextView) one.findViewById(R.id.et_register_account)).setText("13900000009");
        click(getCode);
        // Waits until the get-code label turns into a two-digit countdown such as "59s".
        await(() -> text(getCode).matches("\\d\\ds"));
        // the countdown's first frame sets its start time
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // The first two characters are the seconds left. Ten seconds of looper time must lower
        // them by at least 10, and the label must stay unclickable meanwhile.
        int left = Integer.parseInt(text(getCode).substring(0, 2));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(Integer.parseInt(text(getCode).substring(0, 2)) <= left - 10 && !getCode.isClickable());
        ((TextView) one.findViewById(R.id.et_register_code)).setText(server.sentCode("13900000009"));
        click(one.findViewById(R.id.btn_register_register));
        // A successful registration closes step 1 and puts the new phone into the login dialog's
        // account field.
        await(() -> fragment(PortalActivity.FRAG_REGISTER + 1) == null);
        assertEquals("13900000009", text(v(R.id.et_force_account)));

        // a logged-in member's rebind button leads to the bind-phone step, which binds and logs in
        app.user = new KickMemberInfo(501, 1, 2, 0, 0, "u501", "", "Ada", "ada", "13800000001", "", "", 19, 1, 0);
        app.member = app.user;
        // The rebind button is clicked in a step 1 opened after the member was set.
        click(open(R.id.btn_force_register, 1).findViewById(R.id.btn_unbind_phone));
        await(() -> fragment(PortalActivity.FRAG_REGISTER + 3) != null);
        View bind = fragment(PortalActivity.FRAG_REGISTER + 3).getView();
        assertTrue(ScreenText.of(bind).contains(activity.getString(R.string.sts_12029)));
        // In the bind-phone step the rebind button is hidden, but it still takes space (INVISIBLE,
        // not GONE).
        assertEquals(View.INVISIBLE, bind.findViewById(R.id.btn_unbind_phone).getVisibility());
        ((TextView) bind.findViewById(R.id.et_register_account)).setText("13900000010");
        click(bind.findViewById(R.id.tv_register_get_code));
        await(() -> server.sentCode("13900000010") != null);
        ((TextView) bind.findViewById(R.id.et_register_code)).setText(server.sentCode("13900000010"));
        click(bind.findViewById(R.id.btn_register_register));
        // Binding logs the member in: the dialog closes, and the member now carries the new phone
        // while keeping the same name label.
        await(() -> fragment(PortalActivity.FRAG_FORCE_LOGIN) == null);
        assertEquals("13900000010", app.member.phone);
        assertEquals(activity.getString(R.string.portal_member, "Ada"), text(v(R.id.tv_portal_member)));
    }

    /**
     * Checks the inline alerts of the register steps in the order the checks fire. An empty
     * account gives sts_12023, a non-phone account gives sts_12024, and a valid phone with no code
     * gives sts_12022. The later cases need server replies.
     */
    @Test
    public void registerStepAlerts() throws Exception {
        View step = open(R.id.btn_force_forget_pwd, 2);
        TextView account = step.findViewById(R.id.et_register_account);
        assertInline(step, R.id.tv_register_get_code, R.id.tv_register_one_account_alert, R.string.sts_12023);
        account.setText("ada");
        assertInline(step, R.id.tv_register_get_code, R.id.tv_register_one_account_alert, R.string.sts_12024);
        account.setText("13800000001");
        // The phone is valid here, so the register button now stops at the missing code instead of
        // the account.
        assertInline(step, R.id.btn_register_register, R.id.tv_register_one_code_alert, R.string.sts_12022);
        click(step.findViewById(R.id.tv_register_get_code));
        await(() -> server.sentCode("13800000001") != null);
        // 1105: wrong code
        ((TextView) step.findViewById(R.id.et_register_code)).setText("0000000");
        assertInline(step, R.id.btn_register_register, R.id.tv_register_one_code_alert, R.string.sts_12039);
        // Closing and reopening step 2 starts it empty. The same phone then asks again for a code
        // within the minute and gets sts_12040.
        close(2);
        // 1103: another code within the minute
        step = open(R.id.btn_force_forget_pwd, 2);
        ((TextView) step.findViewById(R.id.et_register_account)).setText("13800000001");
        assertInline(step, R.id.tv_register_get_code, R.id.tv_register_one_account_alert, R.string.sts_12040);
        close(2);
        // 1104: registering a member's phone
        step = open(R.id.btn_force_register, 1);
        ((TextView) step.findViewById(R.id.et_register_account)).setText("13800000002");
        assertInline(step, R.id.tv_register_get_code, R.id.tv_register_one_account_alert, R.string.sts_12042);
    }

    /**
     * Fills both fields of the login dialog, then clicks login through click(), so the one-second
     * gap applies.
     */
    private void login(String account, String password) {
        v(R.id.et_force_account).setText(account);
        v(R.id.et_force_pwd).setText(password);
        click(v(R.id.btn_force_login));
    }

    /** Clicks the button and waits for the inline alert with the text. */
    private void assertInline(View step, int button, int alert, int text) throws Exception {
        click(step.findViewById(button));
        TextView tv = step.findViewById(alert);
        String expected = activity.getString(text);
        await(() -> tv.getVisibility() == View.VISIBLE && expected.equals(text(tv)));
    }

    /** Clicks the login dialog's button and returns the register step of the type it opens. */
    private View open(int button, int type) throws Exception {
        click(v(button));
        await(() -> fragment(PortalActivity.FRAG_REGISTER + type) != null);
        return fragment(PortalActivity.FRAG_REGISTER + type).getView();
    }

    /**
     * Uses the step's own dismiss button and waits until the fragment with that tag is gone, so
     * the next open() cannot find the old step.
     */
    private void close(int type) throws Exception {
        click(fragment(PortalActivity.FRAG_REGISTER + type).getView().findViewById(R.id.btn_register_one_dismiss_dialog));
        await(() -> fragment(PortalActivity.FRAG_REGISTER + type) == null);
    }

    /** Waits for the alert with the tag, returns its message and dismisses it. */
    private String alert(String tag) throws Exception {
        await(() -> fragment(tag) != null);
        DialogFragment dialog = (DialogFragment) fragment(tag);
        String message = text(dialog.getDialog().findViewById(android.R.id.message));
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /**
     * Returns null when no fragment with the tag is attached, which the waits rely on.
     */
    private Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private TextView v(int id) {
        return activity.findViewById(id);
    }

    /** A second after the last click (ClickGuard drops faster ones). */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Runs the main looper and its clock until done, waiting up to 10 s for the server and workers. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
