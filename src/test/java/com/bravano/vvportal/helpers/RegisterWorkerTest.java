package com.bravano.vvportal.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bravano.vvportal.net.RequestBuilder;
import com.bravano.vvportal.server.PortalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** RegisterWorker's flags beyond the register dialog: flags 43 and 44, and failures reported with code 0. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWorkerTest {
    @Test
    public void flagsChooseActionsAndFailuresCarryCodeZero() throws Exception {
        // Each await takes its broadcast out of the log, so the two register_one_fail awaits below
        // each need their own broadcast.
        BroadcastLog log = new BroadcastLog("register_two_success", "register_modify_pass_success", "register_one_fail", "register_two_fail");
        // The same params go into the encoded answer and in as the request's sent params.
        Map<String, String> sent = RequestBuilder.baseParams();

        // 1215 passes as it is (the kick-out is done), other failures give their first error code
        RegisterWorker.sendRequestAllowKick(43, PortalServer.encode(sent, new JSONObject().put("status", 1215)), sent);
        assertEquals(1215, log.await("register_two_success").getIntExtra("KEY_WORKER_DATA", 0));
        RegisterWorker.sendRequestAllowKick(44, PortalServer.encode(sent, new JSONObject().put("status", 2)
                .put("errorMessage", new JSONObject().put("password", 1107))), sent);
        assertEquals(1107, log.await("register_modify_pass_success").getIntExtra("KEY_WORKER_DATA", 0));

        // an answer that does not decode (the server's error page), or a bind without its user
        RegisterWorker.sendRequest(41, "<html><div>error</div></html>", sent);
        Intent fail = log.await("register_one_fail");
        // Code 0 means the failure has no server error code; the -1 default shows the extra is
        // really set.
        assertEquals(Arrays.asList(0, 41), Arrays.asList(fail.getIntExtra("KEY_WORKER_ERROR_CODE", -1), fail.getIntExtra("KEY_WORKER_FLAG", 0)));
        RegisterWorker.sendRequestWithBind(45, true, PortalServer.encode(sent, new JSONObject().put("status", 1)), sent);
        assertEquals(45, log.await("register_one_fail").getIntExtra("KEY_WORKER_FLAG", 0));
        // An empty answer fails too, under flag 43's own fail action rather than
        // register_one_fail.
        RegisterWorker.sendRequestAllowKick(43, "", sent);
        assertEquals(43, log.await("register_two_fail").getIntExtra("KEY_WORKER_FLAG", 0));
    }
}
