package com.bravano.vvportal;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.activity.PortalActivity;
import com.bravano.vvportal.microlib.dao.KeywordDao;
import com.bravano.vvportal.net.HttpTest;
import com.bravano.vvportal.server.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (README "Start"): runs the portal server stand-in on loopback, points the
 * app's server settings at it, opens the launcher PortalActivity, waits for the configured
 * library's page, its group items and hot words to arrive from the server and prints what the
 * screen shows: the library's channel page and, over it, with no member logged in, the login
 * dialog in rl_login_dialog_root.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPortal {
    @Test
    public void startShowsLoginDialog() throws Exception {
        PortalServer server = new PortalServer(new File("stubs/server/catalogue.json"));
        String url = server.start(0);
        VVPApplication.instance.hostInfo.baseUrl = url;
        VVPApplication.instance.serverConfig.fileServerUrl = url;
        // setup() runs the whole lifecycle up to resume, so the portal's requests start from this
        // line.
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        try {
            PortalActivity activity = controller.get();
            View screen = activity.getWindow().getDecorView();
            // the last group's items and the hot words are the last to arrive
            HttpTest.await(() -> ScreenText.of(screen).contains("Fjords of Norway")
                    && KeywordDao.getInstance().loadKeywords(1, "portal", -1).stream().anyMatch(k -> k.word.equals("river")));
            // Read once after the wait, so the printed lines and the assertions below describe the
            // same screen.
            List<String> lines = ScreenText.of(screen);
            System.out.println("Portal server stand-in at " + url + "; the portal screen shows:");
            for (String line : lines) {
                System.out.println("  " + line);
            }
            Fragment login = activity.getFragmentManager().findFragmentByTag(PortalActivity.FRAG_FORCE_LOGIN);
            // The login fragment must be visible and hosted in rl_login_dialog_root, not merely
            // added.
            assertTrue(login != null && login.isVisible() && login.getId() == R.id.rl_login_dialog_root);
            // An empty password field shows as its bracketed hint, which proves the dialog's
            // fields are on screen.
            assertTrue(lines.contains("[" + activity.getString(R.string.login_pwd_hint) + "]"));
            // the catalogue's channels, with one row (the list's page line count) of items
            assertTrue(lines.containsAll(Arrays.asList("[Search maps and atlases]", "Featured", "River maps", "New in the library",
                    "Lake Ladoga", "Alpine passes")) && !lines.contains("Iceland coast"));
        } finally {
            // Runs even when an assertion fails, so neither the activity nor the server outlives
            // the test.
            controller.pause().stop().destroy();
            server.stop();
        }
    }
}
