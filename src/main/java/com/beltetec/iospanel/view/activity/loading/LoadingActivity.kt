/*
 * Shows a loading screen that asks the BgMobileAds library for ad configuration, then moves on to
 * the home screen. onCreate starts the request with this activity as its ConfigCallBack.
 * configResponse parses the AdMob and Facebook JSON in a background coroutine and copies one
 * network's unit keys into the shared config. The go-home callbacks decide when to leave: a loaded
 * interstitial is shown, and closing it or failing to load it opens HomeActivity.
 */
package com.beltetec.iospanel.view.activity.loading

import android.content.Intent
import android.os.Bundle
import com.syvovia.bgappads.BgMobileAds
import com.syvovia.bgappads.admob.view.ConfigCallBack
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.AdMobManager
import com.beltetec.iospanel.helper.FbManager
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.model.admob.AdmobEntity
import com.beltetec.iospanel.view.activity.base.BaseActivity
import com.beltetec.iospanel.view.activity.home.HomeActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoadingActivity : BaseActivity(), ConfigCallBack {
    override fun getLayoutResourceId() = R.layout.activity_loading

    override fun initData() {

    }

    override fun initView() {

    }

    override fun loadAdmobConfig() {
        admobManager.createAdmobSplash()
        admobManager.createAdmobExit()
        admobManager.createAdmobOpenSetting()
        // The !! throws if AdMobManager.adGoHome is still null after the create calls above.
        mInterstitialAdmob = AdMobManager.adGoHome!!
    }

    override fun loadFbConfig() {
        fbManager.createFbGoHome()
        fbManager.createFbExit()
        fbManager.createFbOpenSetting()
        mInterstitialFb = FbManager.adGoHome!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BgMobileAds.GO_HOME_TIMEOUT = 10
        BgMobileAds.getInstance().getConfig(this, this)
    }

    override fun adsGoHomeClose() {
        startMain()
    }

    /**
     * The interstitial shown depends on isAdmob, so the matching load method must already have
     * assigned that field.
     */
    override fun adsGoHomeLoaded() {
        if (isAdmob)
            mInterstitialAdmob.show()
        else
            mInterstitialFb.show()
    }

    override fun adsGoHomeFailed() {
        startMain()
    }

    private fun startMain() {
        startActivity(Intent(this@LoadingActivity, HomeActivity::class.java))
        // Finishing removes the loading screen from the back stack, so Back from HomeActivity does
        // not return here.
        finish()
    }

    override fun configResponse(
        admobConfig: String?,
        fbConfig: String?
    ) {
        val gson = Gson()

        // The scope is not tied to the activity's lifecycle. Gson returns null for a null string,
        // which is why the calls below use ?.
        CoroutineScope(Dispatchers.Default).launch {
            val admobInApp = gson.fromJson(admobConfig, AdmobEntity::class.java)
            val fbInApp = gson.fromJson(fbConfig, AdmobEntity::class.java)

            // AdMob is used only when its config parses and active equals 1. A null or inactive
            // AdMob config, for example active 0, falls through to the Facebook branch, which
            // stores its keys without checking its own active flag.
            if (admobInApp?.active == 1)
                withContext(Dispatchers.IO) {
                    admobInApp?.apply {
                        // A config missing a section stores nothing, and what was stored stays.
                        if (!hasEverySection()) return@apply
                        // If an exception occurs partway through, the keys written before it stay
                        // saved, later ones keep their old values, and the error is swallowed.
                        try {
                            getSharedConfig(this@LoadingActivity).keyBanner = banner.key
                            getSharedConfig(this@LoadingActivity).keyGoHome = go_home.key
                            getSharedConfig(this@LoadingActivity).keyFullExit = exit.key
                            getSharedConfig(this@LoadingActivity).keyOpenSetting = open_setting.key
                            // adsType records which network the stored keys belong to.
                            getSharedConfig(this@LoadingActivity).adsType = "admob"
                            getSharedConfig(this@LoadingActivity).isAdsOpenApp = is_open_beta_app
                        } catch (e: Exception) {

                        }

                    }
                }
            else
                withContext(Dispatchers.IO) {
                    fbInApp?.apply {
                        if (!hasEverySection()) return@apply
                        try {
                            getSharedConfig(this@LoadingActivity).keyBanner = banner.key
                            getSharedConfig(this@LoadingActivity).keyGoHome = go_home.key
                            getSharedConfig(this@LoadingActivity).keyFullExit = exit.key
                            getSharedConfig(this@LoadingActivity).keyOpenSetting = open_setting.key
                            getSharedConfig(this@LoadingActivity).adsType = "fb"
                            getSharedConfig(this@LoadingActivity).isAdsOpenApp = is_open_beta_app

                        } catch (e: Exception) {

                        }
                    }
                }
        }
    }
}
