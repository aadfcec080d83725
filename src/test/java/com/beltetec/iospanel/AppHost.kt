package com.beltetec.iospanel

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import com.beltetec.iospanel.service.UiService
import com.google.firebase.analytics.FirebaseAnalytics
import com.beltetec.iospanel.view.activity.home.HomeActivity
import java.io.File
import java.time.Duration

/**
 * The host's part in tests and in the start: activities and the service are built from the
 * intents the app sends, as Android would, and the user's answers are given where Android asks.
 */
object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle(millis: Long = 0) {
        if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        else shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<T>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Answers Home's permission request as a user who allows everything, overlays included. */
    fun allowEverything(home: HomeActivity) {
        val request = shadowOf(home).lastRequestedPermission
        if (request != null) {
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        }
        ShadowSettings.setCanDrawOverlays(true)
        val overlay = shadowOf(home).nextStartedActivityForResult
        if (overlay != null) shadowOf(home).receiveResult(overlay.intent, Activity.RESULT_OK, null)
    }

    /** Starts the service Home asked for, as Android would. */
    fun startRequestedService(): UiService? {
        val intent = shadowOf(app).nextStartedService ?: return null
        val service = Robolectric.buildService(UiService::class.java, intent).create()
            .startCommand(0, 1).get()
        idle()
        return service
    }

    /** Polls, running the main looper, until the check holds or five seconds pass. */
    fun waitFor(check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
            idle()
        }
        return true
    }

    /** The exceptions that reached the default handler, from any thread, while run ran. */
    fun uncaughtWhile(run: () -> Unit): List<Throwable> {
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            run()
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        return uncaught
    }

    /** What the Firebase Analytics stand-in logged. */
    fun events(): List<String> = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun startHomeWithService(): Pair<HomeActivity, UiService> {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_SECURE_SETTINGS)
        ShadowSettings.setCanDrawOverlays(true)
        val home = launch<HomeActivity>(Intent(app, HomeActivity::class.java))
        return home to startRequestedService()!!
    }

    fun windowViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** The overlay window that holds the mini bar's touch area. */
    fun miniBar(): View = windowViews().last { it.findViewById<View>(R.id.touch) != null }

    /** A finger on the mini bar, then time for the panel's slide. */
    fun touchMiniBar() {
        val now = SystemClock.uptimeMillis()
        miniBar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle(1000)
    }

    fun savePng(view: View, name: String): File {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
