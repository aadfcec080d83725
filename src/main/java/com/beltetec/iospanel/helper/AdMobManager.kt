/*
 * Builds one interstitial per placement for the Google Mobile Ads SDK and starts loading it at
 * once. Each create method reads that placement's unit id from the shared config. It passes the
 * id, an analytics prefix and three callbackAds methods to createInterstitial, then stores the ad
 * in the matching companion field. The listener turns the SDK's load, failure and close into those
 * callbacks, while opening and impressions are only logged.
 */
package com.beltetec.iospanel.helper

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * FbManager's twin for Google Mobile Ads: loads three interstitials, reports load, failure and
 * dismissal to callbackAds and logs load, display and impression to Firebase Analytics.
 */
class AdMobManager(val context: Context, val callbackAds: AdManagerCallback) {
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun createAdmobSplash() {
        adGoHome = createInterstitial(context.getSharedConfig().keyGoHome, "ads_go_home",
            callbackAds::adsGoHomeLoaded, callbackAds::adsGoHomeFailed, callbackAds::adsGoHomeClose)
    }

    fun createAdmobExit() {
        adExit = createInterstitial(context.getSharedConfig().keyFullExit, "ads_exit",
            callbackAds::adsExitLoaded, callbackAds::adsExitFailed, callbackAds::adsExitClose)
    }

    fun createAdmobOpenSetting() {
        adOpenSetting = createInterstitial(context.getSharedConfig().keyOpenSetting, "ads_open_setting",
            callbackAds::adsOpenSettingLoaded, callbackAds::adsOpenSettingFailed, callbackAds::adsOpenSettingClose)
    }

    /**
     * The listener is attached before loadAd is called, so the outcome of this very load reaches
     * it. The prefix yields names such as ads_exit_load, ads_exit_loaded, ads_exit_failed,
     * ads_exit_show and ads_exit_impression_success.
     */
    private fun createInterstitial(
        key: String?,
        event: String,
        loaded: () -> Unit,
        failed: () -> Unit,
        closed: () -> Unit
    ) = InterstitialAd(context).apply {
        adUnitId = key
        adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                firebaseAnalytics.logEvent("${event}_failed", null)
                failed()
            }

            override fun onAdLoaded() {
                firebaseAnalytics.logEvent("${event}_loaded", null)
                loaded()
            }

            override fun onAdOpened() {
                firebaseAnalytics.logEvent("${event}_show", null)
            }

            // A dismissal reaches the callback but logs no analytics event.
            override fun onAdClosed() {
                closed()
            }

            override fun onAdImpression() {
                firebaseAnalytics.logEvent("${event}_impression_success", null)
            }
        }
        // Logged when the request goes out, before any outcome event can follow.
        firebaseAnalytics.logEvent("${event}_load", null)
        loadAd(AdRequest.Builder().build())
    }

    /**
     * Shared by every AdMobManager instance, as FbManager's are; a newer load replaces the older ad.
     */
    companion object {
        var adGoHome: InterstitialAd? = null
        var adExit: InterstitialAd? = null
        var adOpenSetting: InterstitialAd? = null
    }
}
