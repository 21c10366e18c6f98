package com.bravano.vvportal.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravano.vvportal.util.BroadcastHelper;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Collects the local broadcasts of the given actions; await runs the main looper until one comes. */
class BroadcastLog extends BroadcastReceiver {
    private final List<Intent> received = new ArrayList<>();

    BroadcastLog(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastHelper.register(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** Takes the first broadcast of the action, waiting up to 10 s for the background work. */
    Intent await(String action) throws InterruptedException {
        // 500 rounds with a 20 ms sleep make the 10 s; the looper idles before each check so
        // queued broadcasts reach onReceive first.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent intent : received) {
                if (intent.getAction().equals(action)) {
                    // Removing inside the for-each is fine only because the method returns at
                    // once; a second await for the same action needs a new broadcast.
                    received.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
