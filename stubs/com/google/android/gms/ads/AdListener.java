// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves:
// there is no ad network, so an ad never loads and only the "no fill" failure is ever delivered.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
