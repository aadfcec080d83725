/*
 * This is the home screen. It fills its switches from stored preferences and writes each change
 * back, sends menu rows to other screens, and starts UiService once permissions allow it.
 * Interstitial ads from AdMob or Facebook, chosen by isAdmob, sit in front of the settings row and
 * the back press. When an ad is loaded, only the ad is shown and adsOpenSettingClose or
 * adsExitClose opens the next screen; otherwise that screen opens at once. Startup runs from
 * initData: runtime permissions are requested first, then createFloatView either starts the
 * service or sends the user to the overlay settings screen.
 */
package com.beltetec.iospanel.view.activity.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.switchmaterial.SwitchMaterial
import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.AdMobManager
import com.beltetec.iospanel.helper.FbManager
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.helper.sharedConfig
import com.beltetec.iospanel.helper.hideNotification
import com.beltetec.iospanel.helper.showNotification
import com.beltetec.iospanel.service.UiService
import com.beltetec.iospanel.view.activity.background.BackgroundActivity
import com.beltetec.iospanel.view.activity.base.BaseActivity
import com.beltetec.iospanel.view.activity.selectapp.KEY_APP_TYPE
import com.beltetec.iospanel.view.activity.selectapp.SelectAppActivity
import com.beltetec.iospanel.view.activity.setting.SettingActivity
import com.beltetec.iospanel.view.activity.splash.SplashActivity
import com.beltetec.iospanel.view.activity.thankyou.ThankYouActivity
import com.beltetec.iospanel.view.dialog.RatingExitDialog

class HomeActivity : BaseActivity() {

    /**
     * Used both for the runtime permission request and for the overlay settings launch.
     * onActivityResult matches it, but onRequestPermissionsResult ignores it.
     */
    private val OVERLAY_REQUEST_CODE = 101

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_home
    }

    /**
     * Assigned only in loadFbConfig. The Facebook branches of the settings click and the back
     * press read it, so they rely on that method having run first.
     */
    private lateinit var mInterstitialFbOpen: com.facebook.ads.InterstitialAd
    /**
     * Assigned only in loadAdmobConfig. The AdMob branch of the settings click relies on that
     * method having run first.
     */
    private lateinit var mInterstitialAdmobOpen: InterstitialAd

    override fun loadAdmobConfig() {
        admobManager.createAdmobExit()
        admobManager.createAdmobOpenSetting()
        // The create calls come first so the manager can fill adExit and adOpenSetting. If either
        // is still null, the !! throws here.
        mInterstitialAdmob = AdMobManager.adExit!!
        mInterstitialAdmobOpen = AdMobManager.adOpenSetting!!
    }

    override fun loadFbConfig() {
        fbManager.createFbExit()
        fbManager.createFbOpenSetting()
        // Same order as the AdMob version: create first, then read. A null ad throws at this line.
        mInterstitialFb = FbManager.adExit!!
        mInterstitialFbOpen = FbManager.adOpenSetting!!
    }

    override fun initView() {

        // Each switch gets its stored state before any listener is attached below. Because of
        // that, these assignments don't write the config back, call UiService.hideView, or trigger
        // the mode-change restart.
        findViewById<SwitchCompat>(R.id.swc_vibration).isChecked = sharedConfig.getStatusVibrate
        findViewById<SwitchMaterial>(R.id.swc_notification).isChecked = sharedConfig.getStatusNotification
        findViewById<SwitchMaterial>(R.id.swc_change_mode).isChecked = sharedConfig.getStatusLightMode

        findViewById<SwitchCompat>(R.id.swc_control_center).isChecked = sharedConfig.getStatusShowView
        // The notification shows when both the control center and the notification switch are on.
        if (sharedConfig.getStatusShowView && sharedConfig.getStatusNotification) {
            showNotification()
        }
        // The new checked state is saved and passed straight to UiService.hideView. This does not
        // touch the notification.
        findViewById<SwitchCompat>(R.id.swc_control_center).setOnCheckedChangeListener { _, isChecked ->
            sharedConfig.getStatusShowView = isChecked
            UiService.hideView(isChecked)
        }

        // With a loaded interstitial, only the ad is shown here and opening SettingActivity is
        // left to adsOpenSettingClose. Without one, SettingActivity opens directly.
        findViewById<LinearLayout>(R.id.ln_setting).setOnClickListener {
            if (isAdmob) {
                if (mInterstitialAdmobOpen.isLoaded) mInterstitialAdmobOpen.show()
                else startActivity(Intent(this, SettingActivity::class.java))
            } else {
                if (mInterstitialFbOpen.isAdLoaded) mInterstitialFbOpen.show()
                else startActivity(Intent(this, SettingActivity::class.java))
            }
        }

        findViewById<LinearLayout>(R.id.ln_background).setOnClickListener { startActivity(Intent(this, BackgroundActivity::class.java)) }

        // This row and the clock and camera rows all open SelectAppActivity. They differ only in
        // the KEY_APP_TYPE string they pass.
        findViewById<LinearLayout>(R.id.ln_calculator).setOnClickListener {
            val intent = Intent(this, SelectAppActivity::class.java)
            intent.putExtra(KEY_APP_TYPE, "calculate")
            startActivity(intent)
        }


        findViewById<LinearLayout>(R.id.ln_clock).setOnClickListener {
            val intent = Intent(this, SelectAppActivity::class.java)
            intent.putExtra(KEY_APP_TYPE, "clock")
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.ln_camera).setOnClickListener {
            val intent = Intent(this, SelectAppActivity::class.java)
            intent.putExtra(KEY_APP_TYPE, "camera")
            startActivity(intent)
        }

        // Opens SettingActivity directly with no interstitial, unlike ln_setting.
        findViewById<LinearLayout>(R.id.ln_customize).setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }

        findViewById<SwitchCompat>(R.id.swc_vibration).setOnCheckedChangeListener { _, isChecked ->
            sharedConfig.getStatusVibrate = isChecked
        }

        // Unlike the startup check, turning this on shows the notification even when the control
        // center switch is off.
        findViewById<SwitchMaterial>(R.id.swc_notification).setOnCheckedChangeListener { _, isChecked ->
            sharedConfig.getStatusNotification = isChecked
            if (isChecked) showNotification()
            else hideNotification()
        }

        findViewById<SwitchMaterial>(R.id.swc_change_mode).setOnCheckedChangeListener { _, isChecked ->
            sharedConfig.getStatusLightMode = isChecked
            // Restart from the splash screen so the new mode is applied
            val intent = Intent(this, SplashActivity::class.java)
            // The new mode is saved before the splash screen starts, so the splash sees it.
            // finish() removes this instance so a fresh one is built.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
        findViewById<LinearLayout>(R.id.ln_rate).setOnClickListener {
            // Builds the rating dialog with an empty callback, so nothing else runs here.
            RatingExitDialog(this, firebaseAnalytics) { }
        }

        findViewById<LinearLayout>(R.id.ln_dowload).setOnClickListener {

        }

        Utils.loadAdBanner(
            this,
            findViewById<RelativeLayout>(R.id.rl_ad_view),
            firebaseAnalytics
        )
    }

    override fun initData() {
        checkAndRequestPermissions()
    }

    /**
     * Collects only the permissions not yet granted and requests them together. Example: on a
     * non-Huawei device with storage granted and camera plus secure settings denied, the request
     * holds CAMERA and WRITE_SECURE_SETTINGS. The two Huawei checks run on every device, but their
     * results are used only on matching brands.
     */
    private fun checkAndRequestPermissions() {
        val readStoragePermissionResult = ContextCompat.checkSelfPermission(
            this@HomeActivity,
            "android.permission.READ_EXTERNAL_STORAGE"
        )
        val cameraPermissionResult = ContextCompat.checkSelfPermission(
            this@HomeActivity,
            "android.permission.CAMERA"
        )
        val secureSettingResult = ContextCompat.checkSelfPermission(
            this@HomeActivity,
            "android.permission.WRITE_SECURE_SETTINGS"
        )
        val securityActivityResult = ContextCompat.checkSelfPermission(
            this@HomeActivity,
            "android.permission.SECURITY_ACTIVITY"
        )
        val huaweiPermissionResult = ContextCompat.checkSelfPermission(
            this@HomeActivity,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM"
        )
        val listPermissionNeed = ArrayList<String>()
        if (readStoragePermissionResult != PackageManager.PERMISSION_GRANTED) listPermissionNeed.add(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED) listPermissionNeed.add(
            Manifest.permission.CAMERA
        )
        if (secureSettingResult != PackageManager.PERMISSION_GRANTED) listPermissionNeed.add(
            Manifest.permission.WRITE_SECURE_SETTINGS
        )
        // This is a case-sensitive substring test on Build.BRAND, so only a brand string
        // containing "Huawei" exactly adds the two extra permissions.
        if (Build.BRAND.contains("Huawei")) {
            if (securityActivityResult != PackageManager.PERMISSION_GRANTED) listPermissionNeed.add(
                "android.permission.SECURITY_ACTIVITY"
            )
            if (huaweiPermissionResult != PackageManager.PERMISSION_GRANTED) listPermissionNeed.add(
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM"
            )
        }
        // If nothing is missing, the overlay step runs right away. Otherwise it runs from
        // onRequestPermissionsResult, whatever the user answers.
        if (listPermissionNeed.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionNeed.toTypedArray(),
                OVERLAY_REQUEST_CODE
            )
        } else createFloatView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reached when the user returns from the overlay settings screen. The service starts only
        // if overlays are now allowed; otherwise nothing happens until this flow runs again.
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(applicationContext)) {
                    startService(Intent(this@HomeActivity, UiService::class.java))
                }
            }
        }
    }

    /**
     * Below API 23 there is no runtime overlay check, so the service is started directly.
     */
    private fun createFloatView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDrawOverlayPermission()
        } else {
            startService(Intent(this@HomeActivity, UiService::class.java))
        }
    }

    private fun checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // If no activity can handle the overlay settings intent, the exception is dropped.
                // The service is not started and nothing is shown to the user.
                try {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    startActivityForResult(intent, OVERLAY_REQUEST_CODE)
                } catch (ignored: Exception) {
                }
            } else {
                startService(Intent(this@HomeActivity, UiService::class.java))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs for any result, including denials, so the overlay step is always attempted after
        // the dialog.
        createFloatView()
    }

    override fun onBackPressed() {
        // While ratingState is set, back builds the rating dialog and the activity does not
        // finish. Otherwise it exits through an interstitial or straight to ThankYouActivity.
        if (sharedConfig.ratingState) {
            RatingExitDialog(this, firebaseAnalytics) {
            }
        } else {
            if (isAdmob) {
                if (mInterstitialAdmob.isLoaded) {
                    mInterstitialAdmob.show()
                } else {
                    startActivity(Intent(this, ThankYouActivity::class.java))
                    finish()
                }

            } else {
                if (mInterstitialFb.isAdLoaded) {
                    mInterstitialFb.show()
                } else {
                    startActivity(Intent(this, ThankYouActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Opens SettingActivity on the path where the settings-row interstitial was shown instead of
     * starting the screen directly.
     */
    override fun adsOpenSettingClose() {
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * Ends the exit flow after the exit ad the same way as the no-ad path: ThankYouActivity opens
     * and this screen finishes.
     */
    override fun adsExitClose() {
        startActivity(Intent(this, ThankYouActivity::class.java))
        finish()
    }
}
