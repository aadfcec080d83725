/*
 * Tests the launch path from Splash through Loading to Home, and how an ad config is chosen and
 * stored. They also cover what happens when ads have no fill, the back-button rating dialog and
 * ThankYou countdown, and the light/dark mode restart. Ad configs are fed through the BgMobileAds
 * singleton's setConfig, built with entity(), and reset after each test. Results are read from the
 * shared config, from AppHost events, and from the intents each activity starts.
 */
package com.beltetec.iospanel

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.beltetec.iospanel.helper.AdMobManager
import com.beltetec.iospanel.helper.FbManager
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.helper.getStoreUrl
import com.beltetec.iospanel.ui.widget.CustomTvIos
import com.beltetec.iospanel.view.activity.background.BackgroundActivity
import com.beltetec.iospanel.view.activity.home.HomeActivity
import com.beltetec.iospanel.view.activity.loading.LoadingActivity
import com.beltetec.iospanel.view.activity.selectapp.SelectAppActivity
import com.beltetec.iospanel.view.activity.setting.SettingActivity
import com.beltetec.iospanel.view.activity.splash.SplashActivity
import com.beltetec.iospanel.view.activity.thankyou.ThankYouActivity
import com.syvovia.bgappads.BgMobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val config get() = AppHost.app.getSharedConfig()

    /**
     * Builds one network's JSON config. For example, entity(1, "a") gives
     * {"active":1,"is_open_beta_app":true,"banner":{"key":"a-banner"},"go_home":{"key":"a-go-home"},"exit":{"key":"a-exit"},"open_setting":{"key":"a-open_setting"}}.
     * Passing sections = "open_setting" leaves out the exit section.
     */
    private fun entity(active: Int, prefix: String, sections: String = "exit,open_setting") =
        """{"active":$active,"is_open_beta_app":true,
            "banner":{"key":"$prefix-banner"},"go_home":{"key":"$prefix-go-home"}""" +
            sections.split(",").joinToString("") { ""","$it":{"key":"$prefix-$it"}""" } + "}"

    /**
     * BgMobileAds is a single shared instance, so a config set in one test would otherwise stay in
     * place for the next.
     */
    @After
    fun resetConfig() = BgMobileAds.getInstance().setConfig("{}", "{}")

    @Test
    fun splashGoesToLoadingWhichOpensHomeWhenTheGoHomeAdHasNoFill() {
        for (network in listOf("admob", "fb")) {
            config.adsType = network
            // Both managers' go-home ads are cleared so the check below can show which network's
            // ad Loading created.
            AdMobManager.adGoHome = null
            FbManager.adGoHome = null
            val splash = AppHost.launch<SplashActivity>(AppHost.launcherIntent())
            val loadingIntent = AppHost.nextStarted(splash)!!
            assertEquals(LoadingActivity::class.java.name, loadingIntent.component!!.className)
            assertTrue(splash.isFinishing)

            val loading = AppHost.launch<LoadingActivity>(loadingIntent)
            // Loading is expected to create a go-home ad only for the selected adsType. With no
            // fill, it logs ads_go_home_failed and goes on to Home.
            assertEquals(network == "admob", AdMobManager.adGoHome != null)
            assertEquals(network == "fb", FbManager.adGoHome != null)
            assertTrue(AppHost.events().contains("ads_go_home_failed"))
            assertEquals(HomeActivity::class.java.name,
                AppHost.nextStarted(loading)!!.component!!.className)
            assertTrue(loading.isFinishing)
        }
    }

    @Test
    fun loadingStoresTheAdmobKeysWhenActiveIsOneAndTheFbKeysOtherwise() {
        // active 1 picks the first config and stores its keys with adsType "admob". Here active 2,
        // and active 0 in the next test, pick the second config and "fb".
        BgMobileAds.getInstance().setConfig(entity(1, "a"), entity(0, "f"))
        AppHost.launch<LoadingActivity>(Intent(AppHost.app, LoadingActivity::class.java))
        assertTrue(AppHost.waitFor { config.isAdsOpenApp })
        assertEquals(listOf("a-banner", "a-go-home", "a-exit", "a-open_setting", "admob"),
            listOf(config.keyBanner, config.keyGoHome, config.keyFullExit, config.keyOpenSetting, config.adsType))

        // Resets the flag that waitFor watches, so the second launch's store is really awaited.
        config.isAdsOpenApp = false
        BgMobileAds.getInstance().setConfig(entity(2, "a"), entity(0, "f"))
        AppHost.launch<LoadingActivity>(Intent(AppHost.app, LoadingActivity::class.java))
        assertTrue(AppHost.waitFor { config.isAdsOpenApp })
        assertEquals(listOf("f-banner", "f-go-home", "f-exit", "f-open_setting", "fb"),
            listOf(config.keyBanner, config.keyGoHome, config.keyFullExit, config.keyOpenSetting, config.adsType))
    }

    @Test
    fun splashStoresTheConfigAndOpensHomeWhenOpenAppAdsAreOn() {
        // With open-app ads already on, Splash itself stores the config and opens Home directly,
        // skipping Loading.
        config.isAdsOpenApp = true
        BgMobileAds.getInstance().setConfig(entity(0, "a"), entity(0, "f"))
        val splash = AppHost.launch<SplashActivity>(AppHost.launcherIntent())
        assertTrue(AppHost.waitFor { config.adsType == "fb" })
        assertEquals("f-open_setting", config.keyOpenSetting)
        assertEquals(HomeActivity::class.java.name, AppHost.nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aBlankConfigStoresNothingAndTheLaunchGoesOn() {
        config.adsType = "admob"
        BgMobileAds.getInstance().setConfig("", "")
        // Collects exceptions thrown on any thread during the launch. The sleep gives background
        // parsing time to fail inside the window.
        val uncaught = AppHost.uncaughtWhile {
            val splash = AppHost.launch<SplashActivity>(AppHost.launcherIntent())
            val loading = AppHost.launch<LoadingActivity>(AppHost.nextStarted(splash)!!)
            assertEquals(HomeActivity::class.java.name, AppHost.nextStarted(loading)!!.component!!.className)
            Thread.sleep(300)
        }
        assertEquals(listOf<Throwable>(), uncaught)
        assertEquals("admob", config.adsType)
    }

    @Test
    fun aConfigMissingASectionStoresNothing() {
        config.adsType = "fb"
        config.keyGoHome = "old-go-home"
        // The first config lacks exit, banner and go_home are still present, and the second is
        // empty. Nothing is stored: the keys keep their earlier values and isAdsOpenApp stays
        // false.
        BgMobileAds.getInstance().setConfig(entity(1, "a", sections = "open_setting"), "{}")
        val splash = AppHost.launch<SplashActivity>(AppHost.launcherIntent())
        AppHost.launch<LoadingActivity>(AppHost.nextStarted(splash)!!)
        Thread.sleep(300)
        assertEquals(listOf("", "old-go-home", "", "fb"),
            listOf(config.keyBanner, config.keyGoHome, config.keyOpenSetting, config.adsType))
        assertFalse(config.isAdsOpenApp)
    }

    @Test
    fun bannersHideTheirAreaWhenThereIsNoFill() {
        val screens = listOf(HomeActivity::class.java, SettingActivity::class.java,
            BackgroundActivity::class.java, SelectAppActivity::class.java)
        for (network in listOf("admob", "fb")) {
            config.adsType = network
            for (screen in screens) {
                // The app_type extra is included because SelectAppActivity is one of the screens
                // launched.
                val activity = AppHost.launch<android.app.Activity>(
                    Intent(AppHost.app, screen).putExtra("app_type", "clock"))
                assertEquals("$network $screen", View.GONE,
                    activity.findViewById<RelativeLayout>(R.id.rl_ad_view).visibility)
            }
        }
        // 4 screens × 2 networks each log one banner failure, giving 8 events.
        assertEquals(8, AppHost.events().count { it == "ads_failed_banner" })
    }

    @Test
    fun backOnHomeAsksForARatingThenLeavesThroughThankYou() {
        val store = Intent(Intent.ACTION_VIEW, Uri.parse(AppHost.app.getStoreUrl()))
        // Registers a Play Store handler so the store intent opened from the dialog has an
        // activity to resolve to.
        shadowOf(AppHost.app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        val home = AppHost.launch<HomeActivity>(Intent(AppHost.app, HomeActivity::class.java))
        // Discards the intent Home started on launch, so later reads see only what the dialog and
        // back press start.
        shadowOf(home).nextStartedActivity
        // The first back press shows the rating dialog instead of leaving.
        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(home.isFinishing)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        assertFalse(dialog.isShowing)
        assertFalse(config.ratingState)
        var opened: Intent? = null
        // The store activity starts after the click, so the test polls for it, and it must carry
        // the store URL.
        assertTrue(AppHost.waitFor { opened = shadowOf(home).nextStartedActivity; opened != null })
        assertEquals(store.data, opened!!.data)

        // After rating, back goes to ThankYou and finishes Home.
        home.onBackPressed()
        assertEquals(ThankYouActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun thankYouCountsDownAndFinishesAfterThreeSeconds() {
        val thankYou = AppHost.launch<ThankYouActivity>(Intent(AppHost.app, ThankYouActivity::class.java))
        // After 1.1 s the countdown shows 1 or 2 seconds left. After 3.1 s in total the activity
        // has finished.
        AppHost.idle(1100)
        assertTrue(thankYou.findViewById<CustomTvIos>(R.id.tv_time_count).text
            .matches(Regex("App finish after: [12] seconds")))
        assertFalse(thankYou.isFinishing)
        AppHost.idle(2000)
        assertTrue(thankYou.isFinishing)
    }

    @Test
    fun theModeSwitchRestartsThroughSplashWithTheOtherTheme() {
        // True only when the theme resolves isLightTheme to a non-zero value.
        fun isLight(activity: android.app.Activity) = TypedValue().let {
            activity.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, it, true) && it.data != 0
        }
        val home = AppHost.launch<HomeActivity>(Intent(AppHost.app, HomeActivity::class.java))
        assertFalse(isLight(home))
        shadowOf(home).nextStartedActivity
        home.findViewById<SwitchCompat>(R.id.swc_change_mode).performClick()
        // Toggling from the dark start stores getStatusLightMode as false. It then restarts
        // through Splash, and the next Home resolves a light theme.
        assertFalse(config.getStatusLightMode)
        val restart = shadowOf(home).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(home.isFinishing)
        assertTrue(isLight(AppHost.launch<HomeActivity>(Intent(AppHost.app, HomeActivity::class.java))))
    }
}
