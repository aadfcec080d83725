// Stand-in for Facebook Audience Network (com.facebook.ads): the banner size only.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
