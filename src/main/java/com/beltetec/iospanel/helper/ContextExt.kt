/*
 * Context extensions for preferences, toasts, background work, view intents and the app's ongoing
 * notification. A toast may be requested from any thread: toast re-posts to the main looper when
 * needed, and makeToast skips activities that are finishing or destroyed. showNotification and
 * hideNotification share notification id 1, so hiding cancels exactly what showing posted.
 * launchViewIntent resolves its intent inside ensureBackgroundThread and reports failure through
 * toast, which moves back to the main thread on its own.
 */
package com.beltetec.iospanel.helper

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.beltetec.iospanel.R
import com.beltetec.iospanel.receiver.TurnOffListener
import com.beltetec.iospanel.view.activity.home.HomeActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every caller shares the single private "Prefs" file.
 */
fun Context.getSharedPrefs(): SharedPreferences =
        getSharedPreferences("Prefs", Context.MODE_PRIVATE)

fun Context.getSharedConfig(): SharedPrefConfig = SharedPrefConfig.newInstance(this)

// The other two forms callers use; each needs its own JVM name beside the extension above.
@JvmName("sharedConfigOf")
fun getSharedConfig(context: Context): SharedPrefConfig = context.getSharedConfig()

/**
 * Each read of the property calls getSharedConfig again; the property itself caches nothing.
 */
val Context.sharedConfig: SharedPrefConfig
    @JvmName("sharedConfigProperty") get() = getSharedConfig()


/**
 * Resolves the string resource first, then delegates, so the thread and lifecycle handling stays
 * in one place.
 */
fun Context.toast(id: Int, length: Int = Toast.LENGTH_SHORT) {
    toast(getString(id), length)
}

fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    // Any exception from posting or showing is swallowed, so a toast never crashes its caller.
    try {
        if (isOnMainThread()) {
            makeToast(this, message, length)
        } else {
            Handler(Looper.getMainLooper()).post {
                makeToast(this, message, length)
            }
        }
    } catch (e: Exception) {
    }
}

/**
 * A thread without a looper gets null from myLooper, so this returns false there.
 */
fun isOnMainThread() = Looper.myLooper() == Looper.getMainLooper()

private fun makeToast(ctx: Context, msg: String, length: Int) {
    if (ctx is Activity) {
        if (!ctx.isFinishing && !ctx.isDestroyed) {
            Toast.makeText(ctx, msg, length).show()
        }
    } else {
        Toast.makeText(ctx, msg, length).show()
    }
}


/** Launch a view intent */
fun Activity.launchViewIntent(url: String) {
    ensureBackgroundThread {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            toast(R.string.no_app_found)
        }
    }
}

/**
 * Each call creates a new, unowned CoroutineScope on Dispatchers.IO, so the work is not cancelled
 * along with any lifecycle.
 */
fun ensureBackgroundThread(callback: () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        callback()
    }
}

/** Hiển thị notification */
fun Context.showNotification() {
    val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from API 26 on, and the builder below repeats the same literal id, so
    // the two strings must stay equal.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val CHANNEL_ID = "my_notification_channel"
        val channel = NotificationChannel(
                CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT
        )

        // Configure the notification channel.
        channel.description = "Channel description"
        channel.enableLights(true)
        channel.vibrationPattern = null
        channel.enableVibration(false)
        notificationManager.createNotificationChannel(channel)
    }

    // views is the expanded layout holding the stop button, and viewCollapse is the collapsed
    // layout.
    val views = RemoteViews(packageName, R.layout.notification_layout)

    val viewCollapse = RemoteViews(packageName, R.layout.notification_collapsed_layout)
    // Tapping stop sends a broadcast to TurnOffListener.
    views.setOnClickPendingIntent(R.id.stop, PendingIntent.getBroadcast(this, 0, Intent(this, TurnOffListener::class.java), 0))
    // The later setSound(null) replaces the earlier default sound, and a vibration pattern of a
    // single 0 has no on-phase, so the notification posts without sound or vibration from the
    // builder.
    val builder = NotificationCompat.Builder(this, "my_notification_channel")
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setSmallIcon(R.drawable.icon_mini)
            .setCustomContentView(viewCollapse)
            .setCustomBigContentView(views)
            .setAutoCancel(false)
            .setOngoing(true)
            .setVibrate(longArrayOf(0))
            .setSound(null)
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, HomeActivity::class.java), 0))

    // The fixed id 1 means repeated calls update one notification instead of stacking new ones.
    notificationManager.notify(1, builder.build())
}

fun Context.hideNotification() {
    val nMgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nMgr.cancel(1)
}

/**
 * Returns a fixed store-listing address; this context's package name is not used.
 */
fun Context.getStoreUrl(): String = "https://play.google.com/store/apps/details?id=com.control.panel.iosui"
