/*
 * Robolectric tests of UiService's overlays: the mini bar's placement, size and tint from the
 * shared config, and the panel that slides up when the bar is touched. The tests set system state
 * through shadows and settings, then open the panel with AppHost.touchMiniBar. They check that
 * each control reflects or changes that state, opens the right settings page, or asks for a
 * missing permission in a dialog. click and the closing checks idle the main looper for 500 ms so
 * the panel's animations and posted work finish.
 */
package com.beltetec.iospanel

import android.app.AppOpsManager
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Process
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.service.UiService
import com.beltetec.iospanel.usercase.BackgroundUiUserCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PanelTest {
    private val app get() = AppHost.app
    private val config get() = app.getSharedConfig()
    private val panel get() = UiService.secondView!!

    private fun click(id: Int) {
        panel.findViewById<View>(id).performClick()
        AppHost.idle(500)
    }

    private fun drawable(id: Int): Drawable = ContextCompat.getDrawable(app, id)!!

    /**
     * Drawables loaded from the same resource share a constant state, so equality means the view's
     * background came from that resource.
     */
    private fun shows(view: View, background: Int) =
        view.background.constantState == drawable(background).constantState

    /**
     * Both sliders contain a SeekBar with the same id, so the lookup first narrows to the given
     * container.
     */
    private fun seekBar(id: Int) = panel.findViewById<View>(id).findViewById<SeekBar>(R.id.seekBar_luminosite)

    /**
     * Sets the WRITE_SETTINGS app-op for this app. MODE_ALLOWED lets the panel write system
     * settings, while MODE_ERRORED makes it treat the permission as missing.
     */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /**
     * Drains the started-activity queue and returns its last entry, or null when nothing was
     * started.
     */
    private fun lastStarted(): Intent? {
        var last: Intent? = null
        while (true) last = shadowOf(app).nextStartedActivity ?: return last
    }

    @Test
    fun miniBarIsDockedSizedAndTintedFromTheSettings() {
        // The tint expected while no colour has been stored, checked on the first, left, round
        // only.
        val fresh = ContextCompat.getColor(app, R.color.md_light_blue_A400)
        config.getSize = 40
        // Top is expected to dock at the bottom, like bottom itself.
        for ((position, gravity) in listOf("left" to Gravity.LEFT, "right" to Gravity.END,
                "bottom" to Gravity.BOTTOM, "top" to Gravity.BOTTOM)) {
            config.getPosition = position
            // Set from the right round on, so that colour holds for right, bottom and top.
            if (position == "right") config.getColor = 0xFF336699.toInt()
            // Each re-placement first removes the old bar, which keeps the single-bar count
            // checked at the end.
            if (position != "left") UiService.removeViewL()
            // Only the first round starts Home and the service; later rounds re-place the bar
            // directly.
            if (position == "left") AppHost.startHomeWithService()
            else UiService.setPosition(config.getPosition, config.getSize, app)
            val bar = AppHost.miniBar()
            val params = bar.layoutParams as WindowManager.LayoutParams
            assertEquals(position, gravity or Gravity.CENTER, params.gravity)
            val long = BackgroundUiUserCase.getWidthSize(40)
            val short = BackgroundUiUserCase.getHeightSize()
            // Left and right bars stand upright, with the short size as width and the long one
            // derived from size 40 as height. Bottom and top swap them.
            val vertical = gravity != Gravity.BOTTOM
            assertEquals(if (vertical) short else long, params.width)
            assertEquals(if (vertical) long else short, params.height)
            // The bar's background is drawn into a 4 by 4 bitmap and its centre pixel compared
            // with the expected tint.
            val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
            bar.findViewById<View>(R.id.touch).background.apply { setBounds(0, 0, 4, 4) }.draw(Canvas(bitmap))
            assertEquals(if (position == "left") fresh else 0xFF336699.toInt(), bitmap.getPixel(2, 2))
        }
        assertEquals(1, AppHost.windowViews().count { it.findViewById<View>(R.id.touch) != null })
    }

    @Test
    fun touchingTheBarSlidesUpThePanelShowingTheSystemState() {
        // System state is set before the service starts so the panel's first showing reflects it.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        ContentResolver.setMasterSyncAutomatically(true)
        app.getSystemService(WifiManager::class.java).isWifiEnabled = true
        BluetoothAdapter.getDefaultAdapter().disable()
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_VIBRATE
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 120)
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        config.getBackgroundColor = "red"
        config.getStatusVibrate = false
        AppHost.startHomeWithService()
        assertEquals(View.GONE, panel.visibility)

        AppHost.touchMiniBar()
        assertEquals(View.GONE, AppHost.miniBar().visibility)
        assertEquals(View.VISIBLE, panel.visibility)
        // The background follows the stored name red. Each toggle's drawable reports its state:
        // airplane orange, sync green, Wi-Fi blue, Bluetooth off plain, auto-rotate on white.
        assertTrue(shows(panel, R.drawable.bg_red))
        assertTrue(shows(panel.findViewById(R.id.oval_fly_mode), R.drawable.oval_background_orange))
        assertTrue(shows(panel.findViewById(R.id.oval_sync), R.drawable.oval_background_green))
        assertTrue(shows(panel.findViewById(R.id.oval_wifi), R.drawable.oval_background_blue))
        assertTrue(shows(panel.findViewById(R.id.oval_bluetooth), R.drawable.oval_background))
        assertTrue(shows(panel.findViewById(R.id.rl_lock_auto_rotate), R.drawable.bg_layout_white))
        // The sliders start from the current brightness, 120, and music volume, 7.
        assertEquals(120, seekBar(R.id.seek_bar_brightness).progress)
        assertEquals(7, seekBar(R.id.seek_bar_volume).progress)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // With vibration off in the config, opening the panel vibrates for no time.
        assertEquals(0L, vibrator.milliseconds)

        // Closed and reopened with vibration on, the touch now vibrates for 500 ms.
        UiService.hide2ndView()
        AppHost.idle(500)
        config.getStatusVibrate = true
        AppHost.touchMiniBar()
        assertEquals(500L, vibrator.milliseconds)
    }

    @Test
    fun togglesChangeTheSystemState() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
        ContentResolver.setMasterSyncAutomatically(false)
        BluetoothAdapter.getDefaultAdapter().disable()
        // Grants notification policy access, write-settings access and a camera with id 0, so no
        // toggle below stops at a permission dialog.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        writeSettings(AppOpsManager.MODE_ALLOWED)
        Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        val camera = app.getSystemService(CameraManager::class.java)
        shadowOf(camera).addCamera("0", Shadow.newInstanceOf(CameraCharacteristics::class.java))
        AppHost.startHomeWithService()
        AppHost.touchMiniBar()

        // Sync starts off, so one click turns it on and paints it green.
        click(R.id.oval_sync)
        assertTrue(ContentResolver.getMasterSyncAutomatically())
        assertTrue(shows(panel.findViewById(R.id.oval_sync), R.drawable.oval_background_green))
        // Bluetooth starts disabled and toggles on, then off.
        click(R.id.oval_bluetooth)
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
        assertTrue(shows(panel.findViewById(R.id.oval_bluetooth), R.drawable.oval_background_blue))
        click(R.id.oval_bluetooth)
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled)

        val audio = app.getSystemService(AudioManager::class.java)
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        // From normal, three presses cycle vibrate, silent, then normal again.
        val modes = (1..3).map { click(R.id.rl_volume_state); audio.ringerMode }
        assertEquals(listOf(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT,
            AudioManager.RINGER_MODE_NORMAL), modes)

        click(R.id.rl_lock_auto_rotate)
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION))
        click(R.id.rl_lock_auto_rotate)
        assertEquals(0, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION))

        click(R.id.flash)
        assertTrue(shadowOf(camera).getTorchMode("0"))
        click(R.id.flash)
        assertFalse(shadowOf(camera).getTorchMode("0"))

        // Setting progress from code, not by a touch, is enough for the panel to write brightness
        // and music volume.
        seekBar(R.id.seek_bar_brightness).progress = 200
        assertEquals(200, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        seekBar(R.id.seek_bar_volume).progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun airplaneWifiAndCastOpenTheirSettingsAndCloseThePanel() {
        AppHost.startHomeWithService()
        // Each of these opens its system settings page and closes the panel, leaving the bar shown
        // again, so the panel is reopened every round.
        for ((id, action) in listOf(R.id.oval_fly_mode to Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                R.id.oval_wifi to Settings.ACTION_WIFI_SETTINGS, R.id.rl_timeout to "android.settings.CAST_SETTINGS")) {
            AppHost.touchMiniBar()
            click(id)
            assertEquals(action, lastStarted()!!.action)
            assertEquals(View.VISIBLE, AppHost.miniBar().visibility)
            assertEquals(View.GONE, panel.visibility)
        }
        // From here a start with no matching activity throws, so the cast action fails and the
        // panel shows a toast instead.
        shadowOf(app).checkActivities(true)
        AppHost.touchMiniBar()
        click(R.id.rl_timeout)
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun missingPermissionsOpenADialogWhoseYesOpensTheirSettings() {
        // Notification policy access is refused before start; camera and write-settings access are
        // taken away after it.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(false)
        AppHost.startHomeWithService()
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        writeSettings(AppOpsManager.MODE_ERRORED)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 10)
        AppHost.touchMiniBar()
        // Without write-settings access the brightness slider's change is not written, so the
        // setting stays at 10.
        seekBar(R.id.seek_bar_brightness).progress = 90
        assertEquals(10, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        // Each control maps to the settings page for its missing permission: ringer mode to
        // notification policy access, rotation to write settings, flash to the app's details.
        for ((id, action) in listOf(R.id.rl_volume_state to Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                R.id.rl_lock_auto_rotate to Settings.ACTION_MANAGE_WRITE_SETTINGS,
                R.id.flash to Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            AppHost.touchMiniBar()
            click(id)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Missing permission",
                dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppHost.idle(500)
            assertEquals(action, lastStarted()!!.action)
            assertEquals(View.GONE, panel.visibility)
        }
    }

    @Test
    fun hideBackTimeoutAndTheHomeKeyCloseThePanel() {
        AppHost.startHomeWithService()
        // Opens the panel, runs the closing action, waits 500 ms, and reports whether the panel is
        // hidden and the bar is back.
        fun closedBy(close: () -> Unit): Boolean {
            AppHost.touchMiniBar()
            close()
            AppHost.idle(500)
            return panel.visibility == View.GONE && AppHost.miniBar().visibility == View.VISIBLE
        }
        fun homeKey(reason: String) = {
            app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason))
        }
        assertTrue(closedBy { click(R.id.hide) })
        assertTrue(closedBy {
            panel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        })
        // Left alone for 60 seconds, the panel closes by itself.
        assertTrue(closedBy { AppHost.idle(60_000) })
        // The homekey and globalactions reasons close the panel; recentapps does not.
        assertTrue(closedBy(homeKey("homekey")))
        assertTrue(closedBy(homeKey("globalactions")))
        assertFalse(closedBy(homeKey("recentapps")))
    }
}
