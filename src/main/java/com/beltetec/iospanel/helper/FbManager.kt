/*
 * Loads three Facebook Audience Network interstitial ads (go-home, exit, open-setting) and logs
 * each stage of every ad's life to Firebase Analytics. Each create method builds a new
 * InterstitialAd from a placement id read from the shared config, and stores it in a companion
 * field shared by all FbManager instances. It then starts the load with a listener that forwards
 * load success, failure and dismissal to the AdManagerCallback given at construction. Calling a
 * create method again replaces the stored ad for that slot.
 */
package com.beltetec.iospanel.helper

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class FbManager(val context: Context, val callbackAds: AdManagerCallback) {
    /**
     * One analytics handle per manager, used by all three listeners for their lifecycle events.
     */
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun createFbGoHome() {
        // The placement id comes from SharedPrefConfig.keyGoHome, which is stored under
        // "key_full_splash".
        adGoHome = InterstitialAd(context, context.getSharedConfig().keyGoHome)
        firebaseAnalytics.logEvent("ads_go_home_load", null)
        // The !! assertions read back the companion field assigned just above.
        adGoHome!!.loadAd(
            adGoHome!!.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    // The AdError detail is neither logged nor passed on; the callback only learns
                    // that loading failed.
                    override fun onError(ad: Ad, adError: AdError) {
                        firebaseAnalytics.logEvent("ads_go_home_failed", null)

                        callbackAds.adsGoHomeFailed()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_go_home_loaded", null)

                        callbackAds.adsGoHomeLoaded()
                    }

                    override fun onAdClicked(ad: Ad) {
                    }

                    // Display is only logged; the callback hears nothing until the ad is
                    // dismissed.
                    override fun onInterstitialDisplayed(ad: Ad?) {
                        firebaseAnalytics.logEvent("ads_go_home_show", null)
                    }

                    // Dismissal goes to the callback without an analytics event, unlike the other
                    // stages.
                    override fun onInterstitialDismissed(ad: Ad?) {
                        callbackAds.adsGoHomeClose()
                    }

                    // Fires when the SDK records an impression, separate from the display event
                    // above.
                    override fun onLoggingImpression(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_go_home_impression_success", null)
                    }
                })
                .build())
    }

    /**
     * Same flow as createFbGoHome, using the keyFullExit placement (stored as "key_full_back"),
     * the exit callbacks and events prefixed "ads_exit_".
     */
    fun createFbExit() {
        adExit = InterstitialAd(context, context.getSharedConfig().keyFullExit)
        firebaseAnalytics.logEvent("ads_exit_load", null)
        adExit!!.loadAd(
            adExit!!.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onError(ad: Ad, adError: AdError) {
                        firebaseAnalytics.logEvent("ads_exit_failed", null)

                        callbackAds.adsExitFailed()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_exit_loaded", null)

                        callbackAds.adsExitLoaded()
                    }

                    override fun onAdClicked(ad: Ad) {
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                        firebaseAnalytics.logEvent("ads_exit_show", null)
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        callbackAds.adsExitClose()
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_exit_impression_success", null)
                    }
                })
                .build())
    }

    /**
     * Same flow as createFbGoHome, using the keyOpenSetting placement, the open-setting callbacks
     * and events prefixed "ads_open_setting_".
     */
    fun createFbOpenSetting() {
        adOpenSetting = InterstitialAd(context, context.getSharedConfig().keyOpenSetting)
        firebaseAnalytics.logEvent("ads_open_setting_load", null)
        adOpenSetting!!.loadAd(
            adOpenSetting!!.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onError(ad: Ad, adError: AdError) {
                        firebaseAnalytics.logEvent("ads_open_setting_failed", null)

                        callbackAds.adsOpenSettingFailed()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_open_setting_loaded", null)

                        callbackAds.adsOpenSettingLoaded()
                    }

                    override fun onAdClicked(ad: Ad) {
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                        firebaseAnalytics.logEvent("ads_open_setting_show", null)
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        callbackAds.adsOpenSettingClose()
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        firebaseAnalytics.logEvent("ads_open_setting_impression_success", null)
                    }
                })
                .build())
    }

    /**
     * Static slots so the last ad created for each placement can be read without a FbManager
     * reference; each stays null until its create method runs.
     */
    companion object {
        var adGoHome : InterstitialAd? = null
        var adExit : InterstitialAd? = null
        var adOpenSetting : InterstitialAd? = null
    }
}
