/*
 * Stateless helpers for views, permissions, random numbers and banner ads. It tints a layout
 * background, checks permission and write-settings state, tells whether this app owns a running
 * task, and returns a random int in an inclusive range. loadAdBanner picks AdMob or Facebook from
 * the stored ads type, adds a banner view to the given layout, and lets the ad's load callbacks
 * show or hide that layout. The enums at the end group size, seek bar and music-action constants.
 */
package com.beltetec.iospanel.helper

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.beltetec.iospanel.R
import java.util.Random

object Utils {
    /**
     * Changes the existing drawable in place; only shape, gradient and plain color backgrounds are
     * handled, and any other background is left unchanged.
     */
    fun setBackgroundColor(relativeLayout: RelativeLayout, backgroundColor: Int) {
        when (val background = relativeLayout.background) {
            is ShapeDrawable -> {
                background.paint.color = backgroundColor
            }
            is GradientDrawable -> {
                background.setColor(backgroundColor)
            }
            is ColorDrawable -> {
                background.color = backgroundColor
            }
        }
    }

    fun checkSettingPermission(context: Context?): Boolean {
        var result = true
        // Below API 23 there is no runtime grant for writing system settings, so the result stays
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context)
        }
        return result
    }

    /**
     * Opens the system write-settings screen for this package; any exception, such as no activity
     * handling the intent, is swallowed without signal to the caller.
     */
    fun openAndroidPermissionsMenu(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + context.packageName)
            // NEW_TASK lets the screen start from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    fun checkReadExternalStore(context: Context?) : Boolean {
        // The context must be non-null; the !! throws otherwise.
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /*
    * check myPermission - CAMERA
    * */
    fun checkPermissionCamera(context: Context?) : Boolean {
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true if any task's base activity belongs to this package, comparing names
     * case-insensitively; a task with a null baseActivity throws through the !!.
     */
    fun isRunning(ctx: Context): Boolean {
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (task in activityManager.getRunningTasks(Int.MAX_VALUE)) {
            if (ctx.packageName.equals(task.baseActivity!!.packageName, ignoreCase = true)) return true
        }

        return false;
    }

    /**
     * check SECURITY_ACTIVITY
     * */
    fun checkHWPermissionSecurityActivity(context: Context?) : Boolean {
        // True only when this vendor-named permission string is granted to the app.
        return ContextCompat.checkSelfPermission(context!!, "android.permission.SECURITY_ACTIVITY") == PackageManager.PERMISSION_GRANTED
    }

    /**
     * check HW_SIGNATURE_OR_SYSTEM
     * */
    fun checkHWPermissionSignature(context: Context?) : Boolean {
        // True only when this Huawei-named permission string is granted to the app.
        return ContextCompat.checkSelfPermission(context!!, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM") == PackageManager.PERMISSION_GRANTED
    }

    /* call this method to return an int in a given randomize range */
    fun randomInt(min:Int, max:Int): Int {
        var min = min
        var max = max
        // Example of the swap: min=7, max=3 gives min=4, max=7, min=3, so the range becomes 3..7.
        if (min > max) {
            // swap the 2 values by their difference
            min -= max
            max += min
            min = max - min
        }

        // Inclusive on both ends: for 3..7, nextInt(5) yields 0..4, plus 3 gives 3..7; with min ==
        // max it always returns min.
        return Random().nextInt(max - min + 1) + min
    }

    /**
     * Each call adds a new banner view to rlLayout, so calling it twice leaves two banners inside.
     */
    fun loadAdBanner(context: Context, rlLayout : RelativeLayout, firebaseAnalytics : FirebaseAnalytics) {
        // Any stored type other than the admob string takes the Facebook branch.
        if(context.getSharedConfig().adsType == context.getString(R.string.admob)) {
            val mAdview = AdView(context)
            mAdview.adSize = AdSize.BANNER
            mAdview.adUnitId = context.getSharedConfig().keyBanner
            val adRequestBannerAd = AdRequest.Builder().build()
            mAdview.loadAd(adRequestBannerAd)

            mAdview.adListener = object : AdListener() {
                // Failure hides the whole container so no empty space is left.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    rlLayout.visibility = View.GONE
                    firebaseAnalytics.logEvent("ads_failed_banner", null)
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()

                    rlLayout.visibility = View.VISIBLE
                    firebaseAnalytics.logEvent("ads_show_banner", null)
                }
            }

            // The view is added before the load finishes; the container's visibility is settled
            // later by the callbacks.
            rlLayout.addView(mAdview)
        } else {
            // Facebook banner, 50dp high, using the same stored placement id as the AdMob branch.
            val adView =
                com.facebook.ads.AdView(context, context.getSharedConfig().keyBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50)

            // Create a listener to get an ad load callbacks
            val adListener: com.facebook.ads.AdListener = object : com.facebook.ads.AdListener {
                // Logs the same event names as the AdMob branch, so analytics cannot tell the two
                // networks apart.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback
                    rlLayout.visibility = View.GONE
                    firebaseAnalytics.logEvent("ads_failed_banner", null)
                }

                override fun onAdLoaded(ad: Ad) {
                    // Ad loaded callback
                    rlLayout.visibility = View.VISIBLE
                    firebaseAnalytics.logEvent("ads_show_banner", null)
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }

            // Request an ad
            adView.loadAd(
                adView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build()
            )
            // Added straight away, like the AdMob view; the callbacks decide whether it is
            // visible.
            rlLayout.addView(adView)
        }
    }

    /**
     * Not referenced anywhere in this object.
     */
    enum class SIZE {
        SMALL, MEDIUM, LARGE
    }

    enum class seekBarType {
        BRIGHTNESS, VOLUME
    }

    enum class MUSIC_PLAY {
        PLAY, PREVIOUS, NEXT
    }
}
