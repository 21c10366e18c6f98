package com.bravano.vvportal;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.touchv.adJBvf.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.bravano.vvportal.bean.KickMemberInfo;
import com.bravano.vvportal.config.AppConfig;
import com.bravano.vvportal.config.AppInfo;
import com.bravano.vvportal.config.BindPhoneSetting;
import com.bravano.vvportal.config.HostInfo;
import com.bravano.vvportal.config.ServerConfig;
import com.bravano.vvportal.config.ThemeConfig;
import com.bravano.vvportal.image.BitmapCache;
import com.bravano.vvportal.image.DbBitmapCache;
import com.bravano.vvportal.image.MemoryBitmapCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VVPApplication extends Application {
    public static VVPApplication instance;

    public ExecutorService executor;
    public ExecutorService writeExecutor;

    /** The two image cache levels, keyed by the encoded url: memory first, then the database. */
    public LruCache<String, Bitmap> memoryCache;
    public DbBitmapCache dbCache;
    public ImageLoader.ImageCache primaryImageCache;
    public ImageLoader.ImageCache secondaryImageCache;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public ServerConfig serverConfig;
    /** The current user: the anonymous user (id 0) until a member logs in. */
    public KickMemberInfo user;
    /** The logged-in member. */
    public KickMemberInfo member;
    public AppInfo appInfo;
    /** The login policy (settings login_mode, bind_phone_enabled). */
    public AppConfig appConfig;
    public HostInfo hostInfo;
    public ThemeConfig themeConfig;
    public BindPhoneSetting bindPhoneSetting;
    /** A third-party sign-in waiting for its phone binding: its profile, avatar and sign-in answer. */
    public KickMemberInfo bindPendingMember;
    public Bitmap bindPendingAvatar;
    public String bindPendingAuthData;
    /** The last "time" a server response carried. */
    public long serverTime;
    /** A service record turned unsigned since the service list was last shown. */
    public boolean serviceStateChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything the rest of onCreate reaches can already use
        // VVPApplication.instance.
        instance = this;
        executor = Executors.newCachedThreadPool();
        // One thread runs the submitted writes one at a time, in the order they were submitted.
        writeExecutor = Executors.newSingleThreadExecutor();
        // An eighth of the largest heap, in KiB: a 256 MiB heap gives 268435456 / 1024 / 8 =
        // 32768.
        MemoryBitmapCache memory = new MemoryBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        memoryCache = memory;
        // The same object serves as the LruCache and as the first ImageCache level.
        primaryImageCache = memory;
        dbCache = new DbBitmapCache(this);
        secondaryImageCache = dbCache;
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // Volley dispatches nothing until the queue is started.
        requestQueue.start();
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        serverConfig = new ServerConfig(getString(R.string.file_server_url));
        hostInfo = new HostInfo(getString(R.string.server_url));
        themeConfig = new ThemeConfig(getResources().getColor(R.color.theme_background));
        appInfo = new AppInfo();
        bindPhoneSetting = new BindPhoneSetting(getResources().getInteger(R.integer.bind_phone_mode));
        appInfo.logoName = getString(R.string.logo_name);
        appConfig = new AppConfig(getResources().getInteger(R.integer.login_mode), getResources().getBoolean(R.bool.bind_phone_enabled));
        long now = System.currentTimeMillis();
        // Both timestamps take the same instant; member stays null, as this user's id is 0.
        user = new KickMemberInfo(0, 2, 1, now, 0.0, "", "", "", "", "", "", "", 1, 1, now);
    }

    public void setAppInfo(int companyId, String companyIdentifier, String appIdentifier, String coinName,
                           String speedUrl, String shareUrl) {
        appInfo.companyId = companyId;
        appInfo.companyIdentifier = companyIdentifier;
        appInfo.appIdentifier = appIdentifier;
        appInfo.coinName = coinName;
        appInfo.speedUrl = speedUrl;
        appInfo.shareUrl = shareUrl;
    }

    public void setOssUrl(String ossUrl) {
        appInfo.ossUrl = ossUrl;
    }

    /**
     * The member follows the user: the user when a member is logged in (id != 0), else none. A
     * login (a bind included) or logout ends the third-party sign-in waiting for its phone.
     */
    public void onUserChanged() {
        // The member is the user object itself, so a change to either shows in both.
        member = user != null && user.id != 0 ? user : null;
        bindPendingMember = null;
        bindPendingAvatar = null;
        bindPendingAuthData = null;
    }

    /** Cancels the Volley requests sent with this tag. */
    public void cancelRequests(String tag) {
        // Volley cancels every queued or running request whose tag equals this one; a null tag
        // throws.
        requestQueue.cancelAll(tag);
    }

    /** A logged-in member becomes the current user. */
    public void onMemberUpdated(KickMemberInfo member) {
        // A null member or one with id 0 leaves no member logged in, and the pending bind is
        // cleared all the same.
        user = member;
        onUserChanged();
    }
}
