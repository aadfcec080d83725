/*
 * Tests that the Setting screen's colour, position and size controls start from the stored config,
 * write changes back, and rebuild the mini bar's window. openSetting starts Home with its service,
 * then drops the intents started so far. It then clicks the customize row and launches the intent
 * that click started. tap() imitates a user's finger so the seekbars report fromUser changes.
 */
package com.beltetec.iospanel

import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.core.graphics.ColorUtils
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.usercase.BackgroundUiUserCase
import com.beltetec.iospanel.view.activity.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val config get() = AppHost.app.getSharedConfig()

    private fun openSetting(): SettingActivity {
        val (home, _) = AppHost.startHomeWithService()
        // Without this drain, the intent read after the click could be one Home started at launch.
        while (shadowOf(home).nextStartedActivity != null) Unit
        home.findViewById<LinearLayout>(R.id.ln_customize).performClick()
        return AppHost.launch(shadowOf(home).nextStartedActivity)
    }

    /** A user's tap on the bar at the given share of its track. */
    private fun SeekBar.tap(share: Float) {
        // Maps the share onto the track between the paddings: 0 is the left edge of the track and
        // 1 is the right edge. With paddings of 10 and a width of 220, a share of 0.5 gives x =
        // 110.
        val x = paddingLeft + share * (width - paddingLeft - paddingRight)
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, height / 2f, 0))
        dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, height / 2f, 0))
        AppHost.idle()
    }

    private fun miniBarTouch() = AppHost.miniBar().findViewById<View>(R.id.touch).background

    @Test
    fun colourBarsStartFromTheStoredColourAndRecolourTheMiniBar() {
        config.getColor = ColorUtils.HSLToColor(floatArrayOf(200f, 0.5f, 0.4f))
        val setting = openSetting()
        val hue = setting.findViewById<SeekBar>(R.id.seekbar_color)
        val lightness = setting.findViewById<SeekBar>(R.id.seekbar_lightness)
        val opacity = setting.findViewById<SeekBar>(R.id.seekbar_opacity)
        // A stored HSL of (200, 0.5, 0.4) shows as hue 200 and lightness 40. HSLToColor gives an
        // opaque colour, so opacity shows 255.
        assertEquals(listOf(200, 40, 255), listOf(hue.progress, lightness.progress, opacity.progress))

        lightness.tap(1f)
        assertEquals(100, lightness.progress)
        // A full lightness bar is expected to store a colour of lightness 0.8 with the hue and
        // saturation unchanged, and the mini bar stays fully opaque.
        assertEquals(ColorUtils.HSLToColor(floatArrayOf(200f, 0.5f, 0.8f)), config.getColor)
        assertEquals(255, miniBarTouch().alpha)

        opacity.tap(0.5f)
        val alpha = opacity.progress / 255f
        // Opacity becomes the touch background's alpha, (255 * progress / 255).toInt(). For
        // example, progress 128 gives alpha 128, and the stored colour is left unchanged.
        assertEquals((255 * alpha).toInt(), miniBarTouch().alpha)
        assertEquals(ColorUtils.HSLToColor(floatArrayOf(200f, 0.5f, 0.8f)), config.getColor)

        hue.tap(0f)
        assertEquals(ColorUtils.HSLToColor(floatArrayOf(0f, 0.5f, 0.8f)), config.getColor)
        // Moving hue to 0 keeps the lightness that was already chosen, so the lightness bar stays
        // at 100.
        assertEquals(100, lightness.progress)
    }

    @Test
    fun positionButtonsReDockTheMiniBar() {
        config.getPosition = "right"
        val setting = openSetting()
        assertTrue(setting.findViewById<RadioButton>(R.id.rb_right).isChecked)
        setting.findViewById<RadioButton>(R.id.rb_left).performClick()
        AppHost.idle()
        assertEquals("left", config.getPosition)
        val bars = AppHost.windowViews().filter { it.findViewById<View>(R.id.touch) != null }
        // Re-docking must leave exactly one window holding the touch view, so the old bar is
        // replaced rather than added to.
        assertEquals(1, bars.size)
        assertEquals(Gravity.LEFT or Gravity.CENTER, (bars[0].layoutParams as WindowManager.LayoutParams).gravity)
    }

    @Test
    fun sizeBarStartsAtTheStoredSizeAndResizesTheMiniBar() {
        config.getSize = 30
        config.getPosition = "bottom"
        val setting = openSetting()
        val size = setting.findViewById<SeekBar>(R.id.seekbar_size)
        assertEquals(30, size.progress)
        size.tap(1f)
        assertEquals(100, config.getSize)
        val bars = AppHost.windowViews().filter { it.findViewById<View>(R.id.touch) != null }
        assertEquals(1, bars.size)
        // With the bar at the bottom, its window width must equal getWidthSize for the new size of
        // 100.
        assertEquals(BackgroundUiUserCase.getWidthSize(100), bars[0].layoutParams.width)
    }
}
