/*
 * Sends and subscribes to app-wide broadcasts through a LocalBroadcastManager bound to the
 * application instance, so intents never leave the process. The five action constants are the
 * names that senders and receivers must share. Each send method wraps one of them in an Intent,
 * and sendDetailSaved also adds the type and id extras.
 */
package com.bravano.vvportal.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.bravano.vvportal.VVPApplication;

/**
 * The app's broadcasts, all local to the process.
 */
public class BroadcastHelper {
    public static final String ACTION_KICK_OUT = "kick_out";
    public static final String ACTION_BOOK_CHANGED = "book_changed";
    public static final String ACTION_SHELF_RELOAD = "shelf_reload";
    public static final String ACTION_RECORD_CHANGED = "record_changed";
    public static final String ACTION_DETAIL_SAVED = "detail_saved";

    /**
     * Uses the application object rather than an activity, so every caller gets the same manager.
     * VVPApplication.instance must be set before any call.
     */
    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(VVPApplication.instance);
    }

    public static void send(Intent intent) {
        manager().sendBroadcast(intent);
    }

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    /**
     * A receiver added through register must be passed here to stop it getting intents.
     */
    public static void unregister(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendKickOut() {
        send(new Intent(ACTION_KICK_OUT));
    }

    public static void sendBookChanged() {
        send(new Intent(ACTION_BOOK_CHANGED));
    }

    public static void sendShelfReload() {
        send(new Intent(ACTION_SHELF_RELOAD));
    }

    public static void sendRecordChanged() {
        send(new Intent(ACTION_RECORD_CHANGED));
    }

    /** A book (type 1) or series detail was stored. */
    public static void sendDetailSaved(int type, int id) {
        // Receivers read the extras under the keys type and id.
        send(new Intent(ACTION_DETAIL_SAVED).putExtra("type", type).putExtra("id", id));
    }
}
