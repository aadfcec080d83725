/*
 * Robolectric tests of the home screen: its switches reflect and store the shared config, its rows
 * start the expected activities, and it asks for runtime permissions and overlay access before
 * requesting UiService. Most tests launch HomeActivity straight from an intent. Tests that need
 * the overlay windows go through AppHost.startHomeWithService, which grants the permissions first.
 * Notifications are checked through the shadow NotificationManager under id 1.
 */
package com.beltetec.iospanel

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.view.activity.background.BackgroundActivity
import com.beltetec.iospanel.view.activity.home.HomeActivity
import com.beltetec.iospanel.view.activity.selectapp.SelectAppActivity
import com.beltetec.iospanel.view.activity.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * A getter, so each read calls getSharedConfig again and sees what the activity has just
     * written.
     */
    private val config get() = AppHost.app.getSharedConfig()
    private val notifications get() = shadowOf(AppHost.app.getSystemService(NotificationManager::class.java))

    private fun launchHome() = AppHost.launch<HomeActivity>(Intent(AppHost.app, HomeActivity::class.java))

    private fun HomeActivity.switch(id: Int) = findViewById<SwitchCompat>(id)

    @Test
    fun switchesShowTheStoredStateAndStoreEachChange() {
        // Set before launch, since the switches are expected to take their checked state from the
        // config when Home is created.
        config.getStatusVibrate = true
        config.getStatusShowView = false
        val home = launchHome()
        assertTrue(home.switch(R.id.swc_vibration).isChecked)
        assertFalse(home.switch(R.id.swc_notification).isChecked)
        assertFalse(home.switch(R.id.swc_control_center).isChecked)
        // The notification switch starts unchecked and nothing is posted under id 1.
        assertNull(notifications.getNotification(1))

        home.switch(R.id.swc_vibration).performClick()
        assertFalse(config.getStatusVibrate)

        home.switch(R.id.swc_notification).performClick()
        assertTrue(config.getStatusNotification)
        // Turning the switch on posts an ongoing notification with both a normal and an expanded
        // layout; turning it off again removes it.
        val notification = notifications.getNotification(1)
        assertNotNull(notification.contentView)
        assertNotNull(notification.bigContentView)
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)

        home.switch(R.id.swc_notification).performClick()
        assertFalse(config.getStatusNotification)
        assertNull(notifications.getNotification(1))
    }

    @Test
    fun controlCenterSwitchHidesAndShowsTheMiniBar() {
        // Needs the running service, since the mini bar is one of its overlay windows.
        val (home, _) = AppHost.startHomeWithService()
        val miniBar = AppHost.miniBar()
        home.switch(R.id.swc_control_center).performClick()
        assertFalse(config.getStatusShowView)
        assertEquals(View.GONE, miniBar.visibility)
        home.switch(R.id.swc_control_center).performClick()
        assertTrue(config.getStatusShowView)
        assertEquals(View.VISIBLE, miniBar.visibility)
    }

    @Test
    fun rowsOpenTheirScreens() {
        val home = launchHome()
        // Drains whatever Home started while launching, so each later read returns only what a row
        // click started.
        while (shadowOf(home).nextStartedActivity != null) Unit
        fun open(row: Int): Intent {
            home.findViewById<LinearLayout>(row).performClick()
            return shadowOf(home).nextStartedActivity
        }
        assertEquals(SettingActivity::class.java.name, open(R.id.ln_setting).component!!.className)
        assertEquals(SettingActivity::class.java.name, open(R.id.ln_customize).component!!.className)
        assertEquals(BackgroundActivity::class.java.name, open(R.id.ln_background).component!!.className)
        // The three picker rows open the same SelectAppActivity and differ only in the app_type
        // extra.
        for ((row, type) in listOf(R.id.ln_calculator to "calculate", R.id.ln_clock to "clock",
                R.id.ln_camera to "camera")) {
            val picker = open(row)
            assertEquals(SelectAppActivity::class.java.name, picker.component!!.className)
            assertEquals(type, picker.getStringExtra("app_type"))
        }
        home.findViewById<LinearLayout>(R.id.ln_dowload).performClick()
        assertNull(shadowOf(home).nextStartedActivity)
        home.findViewById<LinearLayout>(R.id.ln_rate).performClick()
        // The rate row shows an AlertDialog instead of starting an activity.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun homeAsksForPermissionsThenStartsTheServiceWhenOverlaysAreAllowed() {
        // Overlays are already allowed, so the service can be requested as soon as the permissions
        // are answered.
        ShadowSettings.setCanDrawOverlays(true)
        val home = launchHome()
        val request = shadowOf(home).lastRequestedPermission
        assertTrue(request.requestedPermissions.toList().containsAll(listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_SECURE_SETTINGS)))
        // Nothing is started while the permission request is still open.
        assertNull(shadowOf(AppHost.app).peekNextStartedService())
        // An all-zero result array means every permission is granted, as PERMISSION_GRANTED is 0.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size))
        assertNotNull(AppHost.startRequestedService())
    }

    @Test
    fun withoutOverlaysHomeOpensTheirSettingsAndStartsTheServiceOnlyOnceAllowed() {
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_SECURE_SETTINGS)
        val home = launchHome()
        // With permissions granted but overlays not allowed, launching Home opens this package's
        // overlay settings page for a result.
        val settings = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        assertEquals("package:${AppHost.app.packageName}", settings.intent.dataString)

        // The result code is 0 both times. Only whether overlays are allowed when the result
        // arrives decides if the service is requested.
        shadowOf(home).receiveResult(settings.intent, 0, null)
        assertNull(shadowOf(AppHost.app).peekNextStartedService())
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(home).receiveResult(settings.intent, 0, null)
        assertNotNull(AppHost.startRequestedService())
    }

    @Test
    fun notificationStopButtonTurnsTheControlCenterOff() {
        // The notification must be posted for its stop button to exist.
        config.getStatusNotification = true
        AppHost.startHomeWithService()
        val miniBar = AppHost.miniBar()
        // Inflates the expanded RemoteViews into a throwaway parent so its stop button can be
        // clicked like a real view.
        val expanded = notifications.getNotification(1).bigContentView
            .apply(AppHost.app, FrameLayout(AppHost.app))
        expanded.findViewById<View>(R.id.stop).performClick()
        // Lets the stop click's effects run on the main looper before checking them. The expected
        // state matches what TurnOffListener does: flag off, mini bar gone, notification removed.
        AppHost.idle()
        assertFalse(config.getStatusShowView)
        assertEquals(View.GONE, miniBar.visibility)
        assertNull(notifications.getNotification(1))
    }
}
