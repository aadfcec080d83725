// Stand-in for the bundled ad library's config service (com.syvovia.bgappads.BgMobileAds), whose
// source is not part of this project: it answers getConfig with the two JSON strings it holds,
// "{}" until setConfig gives others.
package com.syvovia.bgappads;

import android.content.Context;

import com.syvovia.bgappads.admob.view.ConfigCallBack;

public final class BgMobileAds {
    public static int GO_HOME_TIMEOUT;
    private static BgMobileAds instance;

    private String admobConfig = "{}";
    private String fbConfig = "{}";

    private BgMobileAds() {
    }

    public static synchronized BgMobileAds getInstance() {
        if (instance == null) {
            instance = new BgMobileAds();
        }
        return instance;
    }

    public void setConfig(String admobConfig, String fbConfig) {
        this.admobConfig = admobConfig;
        this.fbConfig = fbConfig;
    }

    public void getConfig(Context context, ConfigCallBack callBack) {
        callBack.configResponse(admobConfig, fbConfig);
    }
}
