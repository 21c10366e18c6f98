package com.bravano.vvportal.helpers;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.Map;

/** The login policy of the app config, and the account login's answer turned into broadcasts. */
public class LoginResultHandler {

    /** Login mode 2: no guest, register or third-party sign-in. */
    public static boolean isAccountLoginOnly() {
        return VVPApplication.instance.appConfig.loginMode == 2;
    }

    /** Login mode 1: everything but the guest login. */
    public static boolean isGuestLoginDisabled() {
        return VVPApplication.instance.appConfig.loginMode == 1;
    }

    /**
     * Parses the login answer off the main thread (storing the member on success) and broadcasts
     * login_worker_success with the status, the account and the encoded password, or
     * login_worker_fail when the answer cannot be read.
     */
    public static void handleLoginResult(Map<String, String> params, String body, String account, String pwd) {
        // Parsing stores the member in the database, so it runs off the calling thread.
        VVPApplication.instance.executor.execute(() -> {
            BookRecord d = DbConnectionHolder.getInstance().openDatabase();
            try {
                int status = ApiParser.parseLoginResult(d, body, params);
                Intent intent = new Intent("login_worker_success");
                // The parser's status is passed through unchanged for the receiver to interpret.
                intent.putExtra("KEY_WORKER_DATA", status);
                intent.putExtra("KEY_LOGIN_ACCOUNT", account);
                intent.putExtra("KEY_LOGIN_PWD", pwd);
                BroadcastHelper.send(intent);
            } catch (Exception e) {
                AppLogger.logException(e);
                BroadcastHelper.send(new Intent("login_worker_fail"));
            } finally {
                // Every openDatabase is paired with a close here, on success and on failure alike.
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }
}
