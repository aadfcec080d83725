/*
 * Base class for the app's screens, where onCreate fixes the setup order. It applies the theme,
 * sets the layout, and creates analytics and both ad managers. It then runs the admob or fb config
 * hook chosen from the shared config, and finally initView and initData. Subclasses supply the
 * layout id and these four hooks. The ad callbacks are empty defaults.
 */
package com.beltetec.iospanel.view.activity.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.AdManagerCallback
import com.beltetec.iospanel.helper.AdMobManager
import com.beltetec.iospanel.helper.FbManager
import com.beltetec.iospanel.helper.getSharedConfig

/**
 * base activity
 *
 */
abstract class BaseActivity : AppCompatActivity(), AdManagerCallback {
    abstract fun getLayoutResourceId(): Int
    var isAdmob = true
    lateinit var fbManager: FbManager
    lateinit var admobManager: AdMobManager
    /**
     * Not assigned in this class; a read before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInterstitialAdmob: com.google.android.gms.ads.InterstitialAd
    lateinit var mInterstitialFb: com.facebook.ads.InterstitialAd
    lateinit var firebaseAnalytics: FirebaseAnalytics

    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView so the inflated views pick up its styles.
        setAppThemes()
        setContentView(getLayoutResourceId())
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        admobManager = AdMobManager(this, this)
        fbManager = FbManager(this, this)
        // Any adsType other than exactly "admob" selects the fb path.
        isAdmob = getSharedConfig(this).adsType == "admob"
        if (isAdmob) {
            loadAdmobConfig()
        } else {
            loadFbConfig()
        }
        initView()
        initData()
    }

    abstract fun loadAdmobConfig()
    abstract fun loadFbConfig()

    private fun setAppThemes() {
        if (getSharedConfig(this).getStatusLightMode) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }
    }

    /**
     * ads callbacks
     *
     */
    override fun adsExitClose() {
    }

    /**
     * Like adsExitClose above, these callbacks do nothing unless a subclass overrides them.
     */
    override fun adsOpenSettingClose() {
    }

    override fun adsGoHomeClose() {
    }

    override fun adsExitLoaded() {
    }
    override fun adsOpenSettingLoaded() {
    }
    override fun adsGoHomeLoaded() {}

    override fun adsExitFailed() {
    }
    override fun adsOpenSettingFailed() {}
    override fun adsGoHomeFailed() {}

}
