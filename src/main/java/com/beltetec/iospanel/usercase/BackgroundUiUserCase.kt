/*
 * Gathers device helpers for a control panel. They open or write system settings (airplane mode,
 * auto-rotate, do-not-disturb, screen timeout), load music and launcher apps, and compute
 * on-screen positions and sizes in pixels. The song and app loaders run synchronously and are
 * wrapped in Single.fromCallable, so the query runs only when a subscriber subscribes, on the
 * scheduler the subscriber chooses. Songs flow from a MediaStore cursor to a per-file metadata
 * read, and the result is filtered to .mp3 files longer than 150 seconds. Every position and size
 * helper reads the system display metrics, and the object keeps no mutable state.
 */
package com.beltetec.iospanel.usercase

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.beltetec.iospanel.R
import com.beltetec.iospanel.model.entity.ListAppEntity
import com.beltetec.iospanel.model.entity.SongEntity

import io.reactivex.Single

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

object BackgroundUiUserCase {

    /**
     * Log tag used when the airplane-mode settings screen cannot be opened.
     */
    private val TAG = "AirplaneModeActivity"
    private val COMMAND_FLIGHT_MODE_1 = "settings put global airplane_mode_on"
    private val COMMAND_FLIGHT_MODE_2 = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state"

    fun startAirModeActivity(context: Context) {
        setFlightMode(context)
    }

    /**
     * Nothing is queried until subscription, and an exception thrown by getMusicFile reaches the
     * subscriber as onError.
     */
    fun getSong(context: Context): Single<List<SongEntity>> {
        return Single.fromCallable { getMusicFile(context) }
    }

    /**
     * Deferred like getSong, because loading every launcher label and icon can be slow.
     */
    fun singleGetAllInstallApp(context: Context): Single<List<ListAppEntity>> {
        return Single.fromCallable { getInstalledApp(context) }
    }

    fun setFlightMode(context: Context) {
        // Above API 16 the value is not written; the user is sent to the airplane-mode settings
        // screen. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "Setting screen not found due to: " + e.fillInStackTrace())
            }

        } else {
            // For Android 4.1 and lower
            val flightModeEnabled = isFlightModeEnabled(context)
            // Each call toggles the setting by writing the inverse of the current state: enabled
            // (1) becomes 0, and disabled becomes 1. The broadcast then carries the new state as
            // the boolean extra "state".
            Settings.System.putInt(context.contentResolver,
                    Settings.System.AIRPLANE_MODE_ON,
                    if (flightModeEnabled) 0 else 1)

            val intent = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).apply {
                putExtra("state", !flightModeEnabled)
            }
            context.sendBroadcast(intent)
        }
    }

    private fun isRooted(context: Context): Boolean {
        // Get from build info
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }
        // Check /system/app/Superuser.apk
        try {
            val file = File("/system/app/Superuser.apk")
            if (file.exists()) {
                return true
            }
        } catch (e1: Exception) {
        }

        // Try executing commands
        return (canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su"))
    }

    private fun canExecuteCommand(command: String): Boolean {
        var executedSuccessfully: Boolean
        try {
            Runtime.getRuntime().exec(command)
            executedSuccessfully = true
        } catch (e: Exception) {
            executedSuccessfully = false
        }

        return executedSuccessfully
    }

    fun isFlightModeEnabled(context: Context): Boolean {
        // A missing value counts as off. Before API 17 the setting is in Settings.System, as
        // Settings.Global does not exist.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            return Settings.System.getInt(context.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1
        return Settings.Global.getInt(context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1
    }


    private fun executeCommandWithoutWait(context: Context, option: String, command: String) {
        var shellCommand = "su"
        for (counter in 0..2) {
            when (counter) {
                1 -> {
                    shellCommand = "/system/xbin/su"
                }
                2 -> {
                    shellCommand = "/system/bin/su"
                }
            }
            try {
                Runtime.getRuntime().exec(arrayOf(shellCommand, option, command))
            } catch (e: IOException) {
                Log.e(TAG, "su command has failed due to: " + e.fillInStackTrace())
            }

        }
        Settings.Global.putInt(context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 1)
    }

    fun getRotationScreenFromSettingsIsEnabled(context: Context): Boolean {
        var isAuto = false
        // If the key is absent, SettingNotFoundException is caught and 0 is used, so the method
        // reports auto-rotate as off.
        val currentMode = try {
            Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION)

        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            0
        }
        if (currentMode == 1) {
            isAuto = true
        }

        return isAuto
    }

    /**
     * The first branch toggles auto-rotate. When it turns it off, it first stores the current
     * display rotation in user_rotation so a fixed orientation is kept. The write after the branch
     * then sets ACCELEROMETER_ROTATION from enabled, so the value that stays is 1 for true and 0
     * for false. If the key is missing, the first getInt throws and nothing is written.
     */
    fun setRotationScreenFromSettings(context: Context, enabled: Boolean) {
        try {
            val currentMode = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
            if (currentMode == 1) {
                // Set default rotation for a fall-back value.
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                Settings.System.putInt(context.contentResolver, "user_rotation", display.rotation)

                // And turn off auto-rotate.
                Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
            } else {
                Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
            }
            Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, if (enabled) 1 else 0)

        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
    }


    /**
     * Below API 23 the call does nothing. Without policy access, only the settings screen opens
     * and the filter is not applied, so the caller must call again after the user grants access.
     */
    fun changeInterruptionFilter(interruptionFilter: Int, notificationManager: NotificationManager, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requires api level 23
            if (notificationManager.isNotificationPolicyAccessGranted) {
                notificationManager.setInterruptionFilter(interruptionFilter)
            } else {
                // Open Setting screen to ask user to allow Setting.
                context.startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
            }
        }
    }

    fun setScreenOffTimeOut(context: Context, minutes: Int) {
        try {
            // Without permission to write system settings putInt throws; the error is only
            // printed. The setting is in milliseconds.
            Settings.System.putInt(context.contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT, minutes * 60 * 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The selection keeps only rows MediaStore flags as music, sorted by title ascending. Rows
     * whose DATA path lacks ".mp3" are skipped, and getSongFromPath may drop more. A null cursor
     * or an empty result gives an empty list.
     */
    internal fun getMusicFile(context: Context): List<SongEntity> {
        val cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "is_music!= 0", null,
                MediaStore.Audio.Media.TITLE + " ASC")

        val songs = java.util.ArrayList<SongEntity>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path: String? = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                if (path != null && path.contains(".mp3")) {
                    val song = getSongFromPath(path)
                    if (song != null)
                        songs.add(song)
                }
            }
        }
        try {
            if (cursor != null) {
                cursor.close()
            }
        } catch (ex: Exception) {
        }

        return songs
    }

    /**
     * Returns null when the source cannot be opened, when any extraction throws, when the duration
     * is missing or not numeric, or when the duration is 150000 ms or less. For example, a 180000
     * ms track is kept and a 120000 ms track is dropped. The retriever is released in finally on
     * every path.
     */
    private fun getSongFromPath(path: String): SongEntity? {
        var entity: SongEntity? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            var name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            var artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // A missing title or artist is shown as "<unknown>".
            if (name == null) name = "<unknown>"
            if (artist == null) artist = "<unknown>"
            if (duration != null && duration.toInt() > 150000)
                entity = SongEntity(path, name, artist)
        } catch (ex: Exception) {
        } finally {
            retriever.release()
        }

        return entity
    }

    /**
     * The retriever belongs to the caller and is not released here; it is given the open file
     * descriptor rather than the path. Returns null if the file cannot be opened. Embedded art is
     * decoded when present, otherwise the default album drawable is used; if setDataSource or
     * decoding throws, the result stays null.
     */
    fun getBitmapFromPath(context: Context, path: String?, mmr: MediaMetadataRetriever): Bitmap? {
        val fis: FileInputStream
        try {
            fis = FileInputStream(path)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
        var bitmap: Bitmap? = null
        try {
            mmr.setDataSource(fis.fd)
            val artbytes = mmr.embeddedPicture
            if (artbytes != null) {
                bitmap = BitmapFactory.decodeByteArray(artbytes, 0, artbytes.size)
            } else {
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_def_album)
            }
        } catch (e: Exception) {
        }
        // The retriever has read what it needs, so the file can be closed.
        fis.close()

        return bitmap;
    }

    /**
     * Lists activities matching MAIN with the LAUNCHER category, one ListAppEntity per accepted
     * activity, with both boolean flags false.
     */
    internal fun getInstalledApp(context: Context): List<ListAppEntity> {
        val listApp = ArrayList<ListAppEntity>()
        val pm = context.packageManager
        val myPkgName = context.packageName
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pkgAppsList = context.packageManager.queryIntentActivities(mainIntent, 0)

        for (i in pkgAppsList.indices) {
            try {
                val name = pkgAppsList[i].loadLabel(pm).toString()
                val icon = pkgAppsList[i].loadIcon(pm)
                val activityName = pkgAppsList[i].activityInfo.name
                val packageName = pkgAppsList[i].activityInfo.packageName

                val app = ListAppEntity(name, icon, false, activityName, packageName, false)

                // An activity is skipped if it belongs to this app's own package, if an equal
                // entity is already listed, or if checkDuplicate finds its package name as the
                // packageLock of an entity already listed.
                if (myPkgName == pkgAppsList[i].activityInfo.packageName || listApp.contains(app) || !checkDuplicate(listApp, pkgAppsList[i].activityInfo.packageName))
                    continue

                listApp.add(app)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return listApp
    }

    /**
     * Returns true when no listed entity has the given packageLock, and false on the first match,
     * so true means the caller may add the entry.
     */
    private fun checkDuplicate(listApp: List<ListAppEntity>, packageName: String): Boolean {
        for (i in listApp.indices) {
            if (listApp[i].packageLock == packageName)
                return false
        }
        return true
    }


    fun setXPositionLeft(): Int {
        return 0
    }

    /**
     * Centres horizontally with a fixed 100 px offset: a width of 1080 gives 540 - 100 = 440.
     */
    fun setXPositionBot(view: View): Int {
        val screenWidth = getScreenWidth()
        return (screenWidth / 2) - 100
    }

    /**
     * Places the view 40 px above the bottom edge: a height of 1920 gives 1880.
     */
    fun setYPositionBot(view: View): Int {
        val screenHeight = getScreenHeight()
        return screenHeight - 40
    }

    /**
     * A height of 1920 gives 960 - 100 = 860.
     */
    fun setYPositionVertical(view: View): Int {
        val screenHeight = getScreenHeight()
        return (screenHeight / 2) - 100
    }

    /**
     * Aligns the view's right edge with the screen's right edge. Before layout view.width is 0, so
     * the result equals the full screen width.
     */
    fun setXPositionRight(view: View): Int {
        val screenWidth = getScreenWidth()
        val widthView = view.width
        return screenWidth - widthView
    }

    /**
     * Resources.getSystem() metrics describe the whole display in its current orientation, not the
     * app's window, so system bars are not subtracted.
     */
    internal fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    internal fun getScreenHeight(): Int {
        return Resources.getSystem().displayMetrics.heightPixels
    }

    /**
     * The tint replaces the background's colours with the single given colour. Alpha maps 0..1 to
     * 0..255 by truncation, so 0.5 gives 127. A view with no background is left unchanged.
     */
    fun changeBackgroundColor(context: Context, view: View?, color: Int, alpha: Float) {
        if (view == null) {
            return
        }

        var drawable: Drawable? = null
        try {
            drawable = view.background
        } catch (e: Exception) {
            e.printStackTrace()
        }

        drawable?.setTintList(ColorStateList.valueOf(color))
        drawable?.alpha = (255 * alpha).toInt()
    }

    /**
     * Treats size as a percentage: scale = 0.2 + size / 200, so size 0 gives 20% of the width and
     * 100 gives 70%. For example, a width of 1080 with size 50 gives a scale of 0.45, or 486 px.
     */
    fun getWidthSize(size: Int): Int {
        val scale = 0.2f + size * 0.5f / 100
        return (getScreenWidth() * scale).toInt()
    }

    /**
     * Integer division by 40: a height of 1920 gives 48 px.
     */
    fun getHeightSize(): Int {
        return (getScreenHeight() / 40)
    }
}
