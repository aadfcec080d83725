/*
 * Gathers device data and UI sizing helpers for the panel: it lists local MP3 songs longer than
 * 150 seconds and launchable apps from other packages, opens or toggles airplane mode, recolors
 * view backgrounds, reads album art, and derives sizes from screen dimensions. The two list
 * loaders are wrapped in Single.fromCallable, so the blocking MediaStore, metadata and
 * package-manager work runs only when someone subscribes, on whatever scheduler that subscriber
 * picks. getMusicFile passes each cursor path through getSongFromPath, and getInstalledApp filters
 * entries with checkDuplicate. The object keeps no state between calls.
 */
package com.beltetec.iospanel.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.beltetec.iospanel.R
import com.beltetec.iospanel.model.entity.ListAppEntity
import com.beltetec.iospanel.model.entity.SongEntity
import com.beltetec.iospanel.usercase.BackgroundUiUserCase.getScreenHeight
import com.beltetec.iospanel.usercase.BackgroundUiUserCase.getScreenWidth

import io.reactivex.Single

import java.io.FileInputStream
import java.io.FileNotFoundException

object BackgroundUserCase {
    private const val TAG = "BackgroundUserCase"

    /**
     * Nothing runs until subscription; an exception thrown by getMusicFile reaches the subscriber
     * as onError instead of being thrown here.
     */
    fun getSong(context: Context): Single<List<SongEntity>> {
        return Single.fromCallable { getMusicFile(context) }
    }

    fun singleGetAllInstallApp(context: Context): Single<List<ListAppEntity>> {
        return Single.fromCallable { getInstalledApp(context) }
    }

    /**
     * JELLY_BEAN is API 16, so from API 17 on the user is sent to the system airplane-mode
     * settings screen; on older versions the setting is flipped directly and the change is
     * broadcast.
     */
    fun setFlightMode(context: Context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                val i = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
                // NEW_TASK lets this start from a non-Activity context such as a service or
                // application context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            } catch (anf: ActivityNotFoundException) {
                Log.e(TAG, "Setting screen not found due to: " + anf.fillInStackTrace())
            }

        } else {
            val enable = !isFlightModeEnabled(context)
            // enable.compareTo(false) turns the Boolean into an Int, so enabling stores 1 and
            // disabling stores 0.
            Settings.System.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, enable.compareTo(false))
            val i = Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            // Receivers read the new on/off value from the "state" extra.
            i.putExtra("state", enable)
            context.sendBroadcast(i)
        }
    }

    private fun isFlightModeEnabled(context: Context): Boolean {
        // Before API 17 the setting is in Settings.System, as Settings.Global does not exist.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            return Settings.System.getInt(context.contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) == 1
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
    }

    /**
     * Queries external audio rows flagged as music, sorted by title. It keeps only rows whose path
     * contains ".mp3" and for which getSongFromPath returns an entity. A null or empty cursor
     * gives an empty list.
     */
    internal fun getMusicFile(context: Context): List<SongEntity> {
        val allSongsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0"
        val sortOrder = MediaStore.Audio.Media.TITLE + " ASC"
        val cursor = context.contentResolver.query(allSongsUri, null, selection, null, sortOrder)
        val list = arrayListOf<SongEntity>()
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // The DATA column holds the file-system path, which the metadata retriever needs
                // as its data source.
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                if (path != null && path.contains(".mp3")) {
                    val song = getSongFromPath(path)
                    if (song != null) {
                        list.add(song)
                    }
                }
            }
        }
        try {
            cursor!!.close()
        } catch (e: Exception) {
        }

        return list
    }

    /**
     * Returns null when the file can't be read, when the duration is missing or too short, or when
     * any step throws. A missing title makes name!! throw, and the catch turns that into null as
     * well.
     */
    private fun getSongFromPath(path: String): SongEntity? {
        var result: SongEntity? = null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            val name = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
            var author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            if (author == null) {
                author = "<unknown>"
            }
            // Duration is in milliseconds, so only tracks longer than 2.5 minutes are kept; for
            // example "180000" passes and "150000" does not.
            if (duration != null && duration.toInt() > 150000) {
                result = SongEntity(path, name!!, author)
            }
        } catch (e: Exception) {
        } finally {
            // Releasing in finally frees the retriever's native resources on every path, including
            // failures.
            retriever.release()
        }

        return result
    }

    /**
     * Resolves every MAIN/LAUNCHER activity and builds an entity for each one with both flags
     * false. It keeps at most one entry per package and leaves out this app's own package. An
     * entry whose label or icon fails to load is logged and skipped.
     */
    internal fun getInstalledApp(context: Context): List<ListAppEntity> {
        val localList = arrayListOf<ListAppEntity>()
        val pm = context.packageManager
        val ourPackage = context.packageName
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val allApps: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
        val max = allApps.size
        var index = 0
        while (index < max) {
            try {
                val label = allApps[index].loadLabel(pm).toString()
                val icon = allApps[index].loadIcon(pm)
                val componentName = allApps[index].activityInfo.name
                val packageName = allApps[index].activityInfo.packageName
                val app = ListAppEntity(label, icon, false, componentName, packageName, false)
                // Skip our own package and entries whose package is already listed
                if (ourPackage != allApps[index].activityInfo.packageName && !localList.contains(app) && checkDuplicate(localList, allApps[index].activityInfo.packageName)) {
                    localList.add(app)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            index++
        }
        return localList
    }

    /**
     * Scans linearly and returns true only when no listed entry's packageLock equals packageName,
     * so a second launcher activity from the same package is dropped.
     */
    private fun checkDuplicate(listApp: List<ListAppEntity>, packageName: String): Boolean {
        val max = listApp.size
        var i = 0
        while (i < max) {
            if (listApp[i].packageLock == packageName) {
                return false
            }
            i++
        }
        return true
    }


    /**
     * Recolors the existing background in place for shape, gradient and plain color drawables. A
     * null view, a null background or any other drawable type leaves the view unchanged. color is
     * a color resource id resolved through ContextCompat.getColor, so context must be non-null
     * whenever a matching background exists.
     */
    fun changeBackgroundColor(context: Context?, view: View?, color: Int) {
        if (view != null) {
            var bgShape: Drawable? = null
            try {
                bgShape = view.background
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (bgShape != null) {
                if (bgShape is ShapeDrawable) {
                    bgShape.paint.color = ContextCompat.getColor(context!!, color)
                } else if (bgShape is GradientDrawable) {
                    bgShape.setColor(ContextCompat.getColor(context!!, color))
                } else if (bgShape is ColorDrawable) {
                    bgShape.color = ContextCompat.getColor(context!!, color)
                }
            }
        }
    }

    /**
     * Hands the opened file's descriptor to the caller's retriever and returns the embedded
     * artwork decoded as a bitmap. It falls back to the album placeholder drawable when the file
     * has no artwork, and returns null if the file can't be opened or decoding throws. The
     * retriever is not released here, so the caller keeps ownership of it.
     */
    fun getBitmapFromPath(context: Context, path: String?, mmr: MediaMetadataRetriever): Bitmap? {
        var bitmap: Bitmap? = null
        val fis: FileInputStream
        try {
            fis = FileInputStream(path)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }
        try {
            mmr.setDataSource(fis.fd)
            val data = mmr.embeddedPicture
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            } else {
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_baseline_album)
            }
        } catch (e: Exception) {
        }
        // The retriever has read what it needs, so the file can be closed.
        fis.close()

        return bitmap
    }

    /**
     * Every case scales the screen width: for a width of 1080, SMALL gives 270, MEDIUM gives
     * 1080/2.2 = 490.9, truncated to 490, and any other size gives 720.
     */
    fun getHeightSize(size: Utils.SIZE): Int {
        return if (size == Utils.SIZE.SMALL) {
            getScreenWidth() / 4
        } else if (size == Utils.SIZE.MEDIUM) {
            (getScreenWidth() / 2.2).toInt()
        } else {
            (getScreenWidth() / 1.5).toInt()
        }
    }

    /**
     * Integer division truncates; for example, a screen height of 2160 gives 54.
     */
    fun getWidthSize(): Int {
        return getScreenHeight() / 40
    }
}
