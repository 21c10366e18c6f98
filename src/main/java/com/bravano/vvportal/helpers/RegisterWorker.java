/*
 * Parses server responses on the application executor and reports each result as a broadcast. Each
 * of the three public senders follows the same steps on the worker thread. It opens the shared
 * database connection, hands the body and parameters to one ApiParser method, and closes the
 * connection in finally, so every open is paired with a close even when parsing throws. A parsed
 * result goes out through broadcastSuccess and any exception through broadcastFail; both choose
 * the intent action from the flag the caller passed.
 */
package com.bravano.vvportal.helpers;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dao.database.manager.DbConnectionHolder;
import com.bravano.vvportal.dao.database.manager.BookRecord;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.net.ApiParser;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.Serializable;
import java.util.Map;

public class RegisterWorker {
    public static void sendRequest(final int flag, final String body, final Map<String,String> params) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            try {
                // The parsed int is boxed to Integer, which is what lets the Serializable cast in
                // broadcastSuccess succeed.
                int err = ApiParser.parseStatusOrError(bookRecord, body, params);
                broadcastSuccess(err, flag, false);
            } catch (Exception e) {
                AppLogger.logException(e);
                // Failures always report error code 0, whatever the exception was.
                broadcastFail(0, flag);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }

    private static void broadcastSuccess(Object obj, int flag, boolean isBindPhone) {
        Intent i = new Intent();
        // Flags 40, 41 and 45 share one action; a flag other than 40, 41, 43, 44 or 45 leaves the
        // intent without an action.
        switch (flag) {
            case 40:
            case 41:
            case 45:
                i.setAction("register_one_success");
                break;
            case 43:
                i.setAction("register_two_success");
                break;
            case 44:
                i.setAction("register_modify_pass_success");
                break;
        }
        i.putExtra("KEY_WORKER_DATA", (Serializable) obj);
        i.putExtra("KEY_WORKER_FLAG", flag);
        // isBindPhone is always false from the two plain senders; only sendRequestWithBind passes
        // a caller's value.
        i.putExtra("IS_BIND_PHONE", isBindPhone);
        BroadcastHelper.send(i);
    }

    /**
     * Same flow as sendRequest, but it parses a bind result (which logs the member in) and passes
     * isBindPhone through to the success broadcast.
     */
    public static void sendRequestWithBind(final int flag, final boolean isBindPhone, final String body, final Map<String,String> params) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            try {
                int result = ApiParser.parseBindResult(bookRecord, body, params);
                broadcastSuccess(result, flag, isBindPhone);
            } catch (Exception e) {
                AppLogger.logException(e);
                broadcastFail(0, flag);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }

    private static void broadcastFail(int errorCode, int flag) {
        Intent i = new Intent();
        switch (flag) {
            case 40:
            case 41:
            case 45:
                i.setAction("register_one_fail");
                break;
            case 43:
                i.setAction("register_two_fail");
                break;
            case 44:
                i.setAction("register_modify_pass_fail");
                break;
        }
        // The flag travels with the error code, so a receiver of a shared action, such as the one
        // for 40 and 41, can tell which request failed.
        i.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        i.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastHelper.send(i);
    }

    /**
     * Same as sendRequest except the response goes through parseStatusAllowKick.
     */
    public static void sendRequestAllowKick(final int flag, final String body, final Map<String,String> params) {
        VVPApplication.instance.executor.execute(() -> {
            BookRecord bookRecord = DbConnectionHolder.getInstance().openDatabase();
            try {
                int err = ApiParser.parseStatusAllowKick(bookRecord, body, params);
                broadcastSuccess(err, flag, false);
            } catch (Exception e) {
                AppLogger.logException(e);
                broadcastFail(0, flag);
            } finally {
                DbConnectionHolder.getInstance().closeDatabase();
            }
        });
    }
}
