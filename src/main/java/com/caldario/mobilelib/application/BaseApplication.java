/*
 * Runs when the process starts: it hands the context to CWSys, configures the global ImageLoader,
 * and then keeps the signed-in user in memory for the screens to read.
 */
package com.caldario.mobilelib.application;

import android.app.Application;

import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the app's Application. At start it gives the libraries the application context (the
 * settings store, the request queue, paths) and sets up the image loader; it keeps the signed-in
 * user. A subclass calls super.onCreate() first.
 */
public class BaseApplication extends Application {

    /** Which variant of the app this is (1002: the variant without the service phone). */
    public static int appId;

    /** Whether diagnostic logs are sent to the server; switched from the feedback screen. */
    public static boolean sendLogEnabled;

    /**
     * Held only in memory; nothing here saves it, so it is null until a caller sets it.
     */
    private UserInfoBase userInfoBase;

    @Override
    public void onCreate() {
        super.onCreate();
        CWSys.init(this);
        // The ImageLoader is a process-wide singleton, so it is configured only when nothing has
        // initialised it yet: three loading threads, one cached size per image in memory, and 50 ×
        // 1024 × 1024 = 52,428,800 bytes of disk cache.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(50 * 1024 * 1024)
                    .build());
        }
    }

    /**
     * The signed-in user, or null when nobody is.
     */
    public UserInfoBase getUserInfoBase() {
        return userInfoBase;
    }

    public void setUserInfoBase(UserInfoBase userInfoBase) {
        this.userInfoBase = userInfoBase;
    }
}
