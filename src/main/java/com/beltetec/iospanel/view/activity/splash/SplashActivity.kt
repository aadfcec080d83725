/*
 * Shows the splash screen, which either moves straight to LoadingActivity or starts loading ads
 * and asks the ads library for remote config. onCreate reads the stored config to pick a theme,
 * decide whether open-app ads run, and choose the AdMob or Facebook manager. configResponse parses
 * both JSON configs off the main thread and stores one network's keys. The go-home ad callbacks
 * then show that ad or move on to HomeActivity.
 */
package com.beltetec.iospanel.view.activity.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syvovia.bgappads.BgMobileAds
import com.syvovia.bgappads.admob.view.ConfigCallBack
import com.google.gson.Gson
import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.AdManagerCallback
import com.beltetec.iospanel.helper.AdMobManager
import com.beltetec.iospanel.helper.FbManager
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.model.admob.AdmobEntity
import com.beltetec.iospanel.view.activity.home.HomeActivity
import com.beltetec.iospanel.view.activity.loading.LoadingActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : AppCompatActivity(), AdManagerCallback, ConfigCallBack {
    private lateinit var admobManager: AdMobManager
    private lateinit var fbManager: FbManager
    private var isAdmob = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme comes from the stored status-light flag and is applied first, before any
        // window content exists.
        setAppThemes()
        // When the stored flag is off, no ads or remote config are requested at all.
        if (!getSharedConfig(this).isAdsOpenApp) {
            startActivity(Intent(this, LoadingActivity::class.java))
            finish()
        } else {
            BgMobileAds.GO_HOME_TIMEOUT = 10
            // This activity is the ConfigCallBack, so the library's answer arrives in
            // configResponse.
            BgMobileAds.getInstance().getConfig(this, this)
            admobManager = AdMobManager(this, this)
            fbManager = FbManager(this, this)

            // isAdmob is fixed here from the stored type, so a type that configResponse writes
            // later is not seen by this screen's callbacks. Any value other than "admob" takes the
            // Facebook path.
            isAdmob = getSharedConfig(this).adsType == "admob"
            if (isAdmob) {
                loadAdmobConfig()
            } else {
                loadFbConfig()
            }
        }

    }

    /**
     * Requests the splash, exit and open-setting ads in that order, and only the splash (go-home)
     * result drives navigation here.
     */
    private fun loadAdmobConfig() {
        admobManager.createAdmobSplash()
        admobManager.createAdmobExit()
        admobManager.createAdmobOpenSetting()
    }

    private fun loadFbConfig() {
        fbManager.createFbGoHome()
        fbManager.createFbExit()
        fbManager.createFbOpenSetting()
    }

    private fun setAppThemes() {
        if (getSharedConfig(this@SplashActivity).getStatusLightMode) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }
    }

    override fun configResponse(admobJson: String, fbJson: String) {
        val gson = Gson()

        // Parsing runs on Default and the preference writes on IO, keeping both off the main
        // thread.
        val coroutineScope = CoroutineScope(Dispatchers.Default)
        coroutineScope.launch {
            val admobInApp = gson.fromJson(admobJson, AdmobEntity::class.java)
            val fbInApp = gson.fromJson(fbJson, AdmobEntity::class.java)

            // A null parse result compares unequal to 1, so it falls to the Facebook branch just
            // like an inactive AdMob config.
            if (admobInApp?.active == 1) {
                withContext(Dispatchers.IO) {
                    // A config missing a section stores nothing, and what was stored stays.
                    try {
                        admobInApp?.let {
                            if (!it.hasEverySection()) return@let
                            getSharedConfig(this@SplashActivity).keyBanner = admobInApp.banner.key
                            getSharedConfig(this@SplashActivity).keyGoHome = admobInApp.go_home.key
                            getSharedConfig(this@SplashActivity).keyFullExit = admobInApp.exit.key
                            getSharedConfig(this@SplashActivity).keyOpenSetting =
                                admobInApp.open_setting.key
                            getSharedConfig(this@SplashActivity).adsType = "admob"
                            // This overwrites the very flag onCreate checks, so a later launch may
                            // skip ads entirely.
                            getSharedConfig(this@SplashActivity).isAdsOpenApp =
                                admobInApp.is_open_beta_app
                        }
                    } catch (e: Exception) {
                        // incomplete config is ignored
                    }
                }
            } else {
                withContext(Dispatchers.IO) {
                    try {
                        // This mirrors the AdMob branch but records "fb" as the type, and it does
                        // not check fbInApp.active.
                        fbInApp?.let {
                            if (!it.hasEverySection()) return@let
                            getSharedConfig(this@SplashActivity).keyBanner = fbInApp.banner.key
                            getSharedConfig(this@SplashActivity).keyGoHome = fbInApp.go_home.key
                            getSharedConfig(this@SplashActivity).keyFullExit = fbInApp.exit.key
                            getSharedConfig(this@SplashActivity).keyOpenSetting =
                                fbInApp.open_setting.key
                            getSharedConfig(this@SplashActivity).adsType = "fb"
                            getSharedConfig(this@SplashActivity).isAdsOpenApp =
                                fbInApp.is_open_beta_app
                        }
                    } catch (e: Exception) {
                        // incomplete config is ignored
                    }
                }
            }

        }
    }


    override fun adsGoHomeLoaded() {
        // This shows the ad held on the manager class chosen by isAdmob. If that ad is null,
        // nothing is shown and this callback does not navigate.
        if (isAdmob) AdMobManager.adGoHome?.show() else FbManager.adGoHome?.show()
    }

    override fun adsGoHomeFailed() {
        startHome()
    }

    override fun adsGoHomeClose() {
        startHome()
    }

    /**
     * finish removes the splash, so Back from HomeActivity does not return to it.
     */
    private fun startHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * The exit and open-setting ads are requested in onCreate, but their events are not acted on
     * in this activity.
     */
    override fun adsExitLoaded() {

    }

    override fun adsExitFailed() {

    }

    override fun adsExitClose() {

    }

    override fun adsOpenSettingLoaded() {

    }

    override fun adsOpenSettingFailed() {

    }

    override fun adsOpenSettingClose() {

    }
}
