/*
 * Exposes the app's SharedPreferences as typed read/write properties. Each getter reads one key
 * and supplies a default when nothing is stored. Each setter writes with apply(), which updates
 * the in-memory values at once and saves to disk in the background. Property names do not always
 * match their stored keys, so renaming a key string loses values already saved. Companion
 * constants hold the string values that callers store in or compare against some of these
 * properties.
 */
package com.beltetec.iospanel.helper

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import com.beltetec.iospanel.R

open class SharedPrefConfig(val context: Context) {
    /**
     * Every property goes through this one handle, fetched once when the instance is built.
     */
    private val prefs: SharedPreferences  = context.getSharedPrefs()

    companion object {

        // Names of app shortcuts; this class never uses them as preference keys.
        const val KEY_SONG = "song"
        const val KEY_CALCULATE = "calculate"
        const val KEY_CLOCK = "clock"
        const val KEY_CAMERA = "camera"

        // Size choices as strings; getSize itself stores an Int, not one of these.
        const val VALUE_LARGE = "large"
        const val VALUE_MEDIUM = "medium"
        const val VALUE_SMALL = "small"

        // Position choices; VALUE_BOTTOM is the default that getPosition returns.
        const val VALUE_BOTTOM = "bottom"
        const val VALUE_LEFT = "left"
        const val VALUE_RIGHT = "right"

        // Background names; BG_DEFAULT is the default that getBackgroundColor returns.
        const val BG_DEFAULT = "default"
        const val BG_BLUE = "blue"
        const val BG_RED = "red"
        const val BG_HALONG = "halong"
        const val BG_MOON_LIGHT = "moon_light"
        const val BG_WINTER_LANDSCAPE = "winter_landscape"
        const val BG_SEA_NIGHT = "sea_night"
        const val BG_SNOW_MOON = "snow_moon"


        // Returns a new wrapper on each call; nothing is cached.
        fun newInstance(context: Context): SharedPrefConfig {
            return SharedPrefConfig(context)
        }
    }

    /**
     * Reads "none" until a value is stored; setting null removes the key through putString, so
     * later reads return "none" again.
     */
    var getAppCalculator: String?
        get() = prefs.getString("key_get_app_calculator", "none")
        set(value) = prefs.edit().putString("key_get_app_calculator", value).apply()

    var getAppClock: String?
        get() = prefs.getString("key_get_app_clock", "none")
        set(value) = prefs.edit().putString("key_get_app_clock", value).apply()

    var getAppCamera: String?
        get() = prefs.getString("key_get_app_camera", "none")
        set(value) = prefs.edit().putString("key_get_app_camera", value).apply()

    /**
     * Reads 50 until a value is stored.
     */
    var getSize: Int
        get() = prefs.getInt("key_get_size", 50)
        set(value) = prefs.edit().putInt("key_get_size", value).apply()

    var getPosition: String?
        get() = prefs.getString("key_get_position", VALUE_BOTTOM)
        set(value) = prefs.edit().putString("key_get_position", value).apply()

    /**
     * With no stored value, the default is resolved from the color resource on every read.
     */
    var getColor: Int
        get() = prefs.getInt("key_get_color", ContextCompat.getColor(context, R.color.md_light_blue_A400))
        set(value) = prefs.edit().putInt("key_get_color", value).apply()

    var getBackgroundColor: String?
        get() = prefs.getString("key_get_background_color", BG_DEFAULT)
        set(value) = prefs.edit().putString("key_get_background_color", value).apply()

    var getStatusVibrate: Boolean
        get() = prefs.getBoolean("key_get_status_vibrate", false)
        set(value) = prefs.edit().putBoolean("key_get_status_vibrate", value).apply()

    var getStatusNotification: Boolean
        get() = prefs.getBoolean("key_get_status_notification", false)
        set(value) = prefs.edit().putBoolean("key_get_status_notification", value).apply()

    /**
     * Defaults to true, as do the show-view and rating flags below.
     */
    var getStatusLightMode: Boolean
        get() = prefs.getBoolean("key_get_status_light_mode", true)
        set(value) = prefs.edit().putBoolean("key_get_status_light_mode", value).apply()

    var getStatusShowView: Boolean
        get() = prefs.getBoolean("key_get_status_show_view", true)
        set(value) = prefs.edit().putBoolean("key_get_status_show_view", value).apply()

    var ratingState: Boolean
        get() = prefs.getBoolean("key_rating_state", true)
        set(value) = prefs.edit().putBoolean("key_rating_state", value).apply()


    /**
     * Ad placement ids start as blank strings until something stores them.
     */
    var keyBanner :String?
        get() = prefs.getString("key_banner", "")
        set(value) = prefs.edit().putString("key_banner", value).apply()

    /**
     * Stored under "key_full_splash"; FbManager.createFbGoHome uses it as its placement id.
     */
    var keyGoHome : String?
        get() = prefs.getString("key_full_splash", "")
        set(value) = prefs.edit().putString("key_full_splash", value).apply()

    /**
     * Stored under "key_full_back"; FbManager.createFbExit uses it as its placement id.
     */
    var keyFullExit :String?
        get() = prefs.getString("key_full_back", "")
        set(value) = prefs.edit().putString("key_full_back", value).apply()

    var keyOpenSetting: String?
        get() = prefs.getString("key_open_setting", "")
        set(value) = prefs.edit().putString("key_open_setting", value).apply()

    var isAdsOpenApp :Boolean
        get() = prefs.getBoolean("key_is_ads_open", false)
        set(value) = prefs.edit().putBoolean("key_is_ads_open", value).apply()

    /**
     * Defaults to the admob string resource, so Utils.loadAdBanner takes its AdMob branch until
     * another type is stored.
     */
    var adsType :String?
        get() = prefs.getString("key_ads_type", context.getString(R.string.admob))
        set(value) = prefs.edit().putString("key_ads_type", value).apply()
}
