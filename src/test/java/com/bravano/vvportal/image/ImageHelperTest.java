/*
 * Checks how ImageHelper builds file-server URLs, picks placeholders by type, and loads and caches
 * network images. A local HttpServer serves one bundled PNG and counts the requests it gets. The
 * test loads that PNG into a NetworkImageView and finds it in app.memoryCache under
 * PasswordEncoder.encode(url). After clearing the memory cache, it reads the image back through
 * ConfigChecker.getCachedThumbnail and reloads it. The request count must still be one at the end,
 * so every later read comes from a cache and not the network. A second test builds URLs under
 * xlarge-xhdpi qualifiers, where the size segments are t2 and t3 instead of t1.
 */
package com.bravano.vvportal.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.touchv.adJBvf.R;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.Book;
import com.bravano.vvportal.helpers.ConfigChecker;
import com.bravano.vvportal.net.HttpTest;
import com.bravano.vvportal.util.PasswordEncoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {
    private final VVPApplication app = VVPApplication.instance;

    @Test
    public void urlsPlaceholdersAndCachedNetworkImages() throws Exception {
        // The file server URL starts out as the string resource, and that is checked before the
        // test replaces it.
        assertEquals(app.getString(R.string.file_server_url), app.serverConfig.fileServerUrl);
        byte[] png;
        // Serving the bytes of a real bundled image gives a body that decodes to a bitmap, whose
        // bytes can later be compared with what was served.
        try (InputStream in = app.getResources().openRawResource(R.mipmap.bg_def_columns)) {
            png = in.readAllBytes();
        }
        // Counts requests reaching the server, so the final assertion can prove the later loads
        // and thumbnail reads made no second request.
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back when building
        // fileServerUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // The declared length must equal the body length, or the response is cut short or left
            // open.
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            app.serverConfig.fileServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            // Type 1 gives the pdf path and type 3 the media path, with the boolean changing
            // neither result.
            String url = ImageHelper.buildResourceUrl(1, "abc", "f", "7", false);
            assertEquals(app.serverConfig.fileServerUrl + "/files/abc/pdf/f/7/t1.jpg", url);
            assertEquals(app.serverConfig.fileServerUrl + "/files/abc/media/f/7/t1.jpg", ImageHelper.buildResourceUrl(3, "abc", "f", "7", true));

            ImageView plain = new ImageView(app);
            // Type 4 gets bg_def_columns, while type 0 falls to bg_channel.
            ImageHelper.setDefaultImage(4, plain);
            assertEquals(R.mipmap.bg_def_columns, shadowOf(plain.getDrawable()).getCreatedFromResId());
            ImageHelper.setDefaultImage(0, plain);
            assertEquals(R.drawable.bg_channel, shadowOf(plain.getDrawable()).getCreatedFromResId());

            NetworkImageView view = newView();
            // The type's placeholder is set at once, before the download completes.
            ImageHelper.loadImageWithDefault(view, url, 3);
            assertEquals(R.mipmap.bg_def_multimedia, shadowOf(view.getDrawable()).getCreatedFromResId());
            // Polls until the drawable is a bitmap decoded from bytes. The resource placeholder
            // has no such bytes, so this waits for the real image.
            HttpTest.await(() -> view.getDrawable() instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromBytes() != null);
            assertArrayEquals(png, shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromBytes());

            String key = PasswordEncoder.encode(url);
            assertNotNull(app.memoryCache.get(key));
            // With memory emptied, getCachedThumbnail must find the image elsewhere. The following
            // null shows that it does not put the image back into memory.
            app.memoryCache.evictAll();
            Bitmap thumb = ConfigChecker.getCachedThumbnail(url);
            assertEquals(100, thumb.getWidth());
            assertNull(app.memoryCache.get(key));
            NetworkImageView again = newView();
            // Reloading fills the memory cache again while hits stays at one.
            ImageHelper.loadImage(again, url);
            assertNotNull(app.memoryCache.get(key));
            assertEquals(1, hits.get());
            // A URL that was never loaded has no thumbnail.
            assertNull(ConfigChecker.getCachedThumbnail(url + "/other"));
            assertFalse(ConfigChecker.isXgConfigured());
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void largeDevicesGetLargerImages() {
        // Uses whatever fileServerUrl holds in this test, because this test never replaces it.
        String server = app.serverConfig.fileServerUrl;
        assertEquals(server + "/files/abc/epub/f/7/t2.jpg", ImageHelper.buildResourceUrl(2, "abc", "f", "7", false));
        // A channel path is the identifier, then image/channel, then the three segments, then the
        // size name.
        assertEquals(server + "/files/abc/image/channel/d/c/n/t3.jpg", ImageHelper.buildChannelImageUrl("abc", "d", "c", "n"));
        // A category image is named by its numeric id instead of a size name.
        assertEquals(server + "/files/abc/image/category/d/c/42.jpg", ImageHelper.buildCategoryImageUrl("abc", "d", "c", 42));
        // a book's images: its company identifier, its identifier and its id
        Book book = new Book();
        // Type 2 selects the epub folder, as in the first line of this test.
        book.type = 2;
        book.id = 101;
        book.identifier = "b101";
        book.companyIdentifier = "bravano";
        assertEquals(server + "/files/bravano/epub/b101/101/t3.jpg", ImageHelper.getCoverUrl(book));
    }

    private NetworkImageView newView() {
        NetworkImageView view = new NetworkImageView(app);
        // Volley's NetworkImageView skips loading while its width and height are zero unless they
        // are wrap_content. These params let it load without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
