// Stand-in for Facebook Audience Network (com.facebook.ads): an empty banner view whose every
// load answers "no fill" through its listener, posted on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    public void loadAd(LoadAdConfig config) {
        AdError.answerNoFill(this, config.listener);
    }
}
