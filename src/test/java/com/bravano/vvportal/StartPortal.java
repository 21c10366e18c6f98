package com.bravano.vvportal;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import cn.touchv.adJBvf.R;

import com.bravano.vvportal.activity.PortalActivity;
import com.bravano.vvportal.recyclerview.ChannelPageTest;
import com.bravano.vvportal.server.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The start command (README "Start"): runs the portal server stand-in on loopback, points the
 * app's server settings at it, caches a channel page for the configured library, opens the
 * launcher PortalActivity and prints what it shows. J1: the cached channel page, and over it, with
 * no member logged in, the login dialog in rl_login_dialog_root.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPortal {
    @Test
    public void startShowsLoginDialog() throws Exception {
        PortalServer server = new PortalServer(new File("stubs/server/catalogue.json"));
        String url = server.start(0);
        VVPApplication.instance.hostInfo.baseUrl = url;
        VVPApplication.instance.serverConfig.fileServerUrl = url;
        ChannelPageTest.cache(ChannelPageTest.channel(1, 99, 0, 0, "Search", Collections.emptyList()),
                ChannelPageTest.channel(2, 4, 0, 0, "Featured", Arrays.asList(ChannelPageTest.group(1, "Maps", 1, 1),
                        ChannelPageTest.group(2, "Atlases", 2, 1))),
                ChannelPageTest.channel(3, 3, 0, 0, "New in the library", Collections.singletonList(ChannelPageTest.group(3, "New", 10, 4))));
        ActivityController<PortalActivity> controller = Robolectric.buildActivity(PortalActivity.class).setup();
        try {
            PortalActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            List<String> lines = ScreenText.of(activity.getWindow().getDecorView());
            System.out.println("Portal server stand-in at " + url + "; the portal screen shows:");
            for (String line : lines) {
                System.out.println("  " + line);
            }
            Fragment login = activity.getFragmentManager().findFragmentByTag(PortalActivity.FRAG_FORCE_LOGIN);
            assertTrue(login != null && login.isVisible() && login.getId() == R.id.rl_login_dialog_root);
            assertTrue(lines.contains("[" + activity.getString(R.string.login_pwd_hint) + "]"));
            // the page's channels, each with its page line count (one row) of items
            assertTrue(lines.containsAll(Arrays.asList("[Search maps]", "Featured", "Maps", "New in the library", "Item 12"))
                    && !lines.contains("Item 13"));
        } finally {
            controller.pause().stop().destroy();
            server.stop();
        }
    }
}
