/*
 * Robolectric tests for three flows: the background grid, the app picker, and the panel's app
 * buttons. All three go through the stored settings from getSharedConfig and through the shared
 * AppHost helpers. Each test first writes config values, then launches an activity or the home
 * screen with its service. It then clicks rows or buttons and checks what was stored, what the
 * list or grid marks, and what UiService.secondView or the next started intent shows. install()
 * registers fake launcher apps in the shadow package manager, which the app picker and the panel
 * buttons then find.
 */
package com.beltetec.iospanel

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.service.UiService
import com.beltetec.iospanel.view.activity.background.BackgroundActivity
import com.beltetec.iospanel.view.activity.selectapp.SelectAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickersTest {
    /**
     * A getter rather than a stored value, so every use reads AppHost.app at that moment instead
     * of an instance captured when the test class was built.
     */
    private val app get() = AppHost.app
    private val config get() = app.getSharedConfig()

    /** Installs a package whose named activities are launcher entries. */
    private fun install(packageName: String, vararg activities: String) {
        // Each named activity gets a MAIN filter with the LAUNCHER and DEFAULT categories, so a
        // package passed two names shows up as two launcher matches.
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                // The label is the last dotted segment, so "com.example.calc" shows as "calc",
                // which is the text the picker assertions compare against.
                nonLocalizedLabel = packageName.substringAfterLast('.')
            }
        })
        for (name in activities) {
            val component = ComponentName(packageName, name)
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }

    /**
     * Only children the RecyclerView has laid out are returned, not every adapter item, so a row
     * off screen must be scrolled into view before it can be found.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun backgroundGridMarksTheStoredOneAndTheChosenOneReachesThePanel() {
        // The stored value is a key such as "blue", while the grid row shows the label "Blue".
        config.getBackgroundColor = "blue"
        val activity = AppHost.launch<BackgroundActivity>(Intent(app, BackgroundActivity::class.java))
        val grid = activity.findViewById<RecyclerView>(R.id.rv_background)
        assertEquals(8, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // A row counts as marked only when its card background is a ColorDrawable of Color.RED;
        // any other background type gives null through as? and is not marked.
        fun marked() = grid.rows().filter {
            (it.findViewById<CardView>(R.id.card_background).background as? ColorDrawable)?.color == Color.RED
        }.map { it.findViewById<TextView>(R.id.tv_background).text.toString() }
        assertEquals(listOf("Blue"), marked())

        // Scrolling to position 4 and idling lays out the "Moon light" row so rows() can reach it.
        grid.scrollToPosition(4)
        AppHost.idle()
        grid.rows().first { it.findViewById<TextView>(R.id.tv_background).text == "Moon light" }.performClick()
        AppHost.idle()
        // The click stores the key "moon_light" and moves the red mark to that row alone.
        assertEquals("moon_light", config.getBackgroundColor)
        assertEquals(listOf("Moon light"), marked())

        AppHost.startHomeWithService()
        AppHost.touchMiniBar()
        // getDrawable returns a new instance on each call, so the panel background is matched by
        // its shared constantState rather than by identity.
        assertEquals(ContextCompat.getDrawable(app, R.drawable.bg_moon)!!.constantState,
            UiService.secondView!!.background.constantState)
    }

    @Test
    fun appPickerListsLauncherAppsOncePerPackageAndStoresTheChoiceOnBack() {
        // calc has two launcher activities, yet the sorted names must be exactly calc and clock,
        // one row per package.
        install("com.example.calc", "com.example.calc.Main", "com.example.calc.Second")
        install("com.example.clock", "com.example.clock.Main")
        config.getAppClock = "com.example.clock"
        val picker = AppHost.launch<SelectAppActivity>(
            Intent(app, SelectAppActivity::class.java).putExtra("app_type", "clock"))
        // The list is only checked after waitFor sees the progress bar become GONE.
        assertTrue(AppHost.waitFor { picker.findViewById<ProgressBar>(R.id.pb_select_app).visibility == View.GONE })
        assertEquals(app.getString(R.string.clock_controls), picker.findViewById<TextView>(R.id.tv_title).text)
        val list = picker.findViewById<RecyclerView>(R.id.rv_select_app)
        val names = list.rows().map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
        assertEquals(listOf("calc", "clock"), names.sorted())
        fun checked() = list.rows().filter { it.findViewById<RadioButton>(R.id.cb_select_app).isChecked }
            .map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
        // The stored clock package pre-checks the "clock" row.
        assertEquals(listOf("clock"), checked())

        list.rows().first { it.findViewById<TextView>(R.id.tv_name).text == "calc" }
            .findViewById<RadioButton>(R.id.cb_select_app).performClick()
        AppHost.idle()
        assertEquals(listOf("calc"), checked())
        // The new choice reaches config only on back, and back also finishes the picker.
        picker.onBackPressed()
        assertEquals("com.example.calc", config.getAppClock)
        assertTrue(picker.isFinishing)

        val other = AppHost.launch<SelectAppActivity>(
            Intent(app, SelectAppActivity::class.java).putExtra("app_type", "other"))
        assertTrue(AppHost.waitFor { other.findViewById<ProgressBar>(R.id.pb_select_app).visibility == View.GONE })
        // An app_type of "other" shows the camera title and saves its choice into getAppCamera.
        assertEquals(app.getString(R.string.camera_controls), other.findViewById<TextView>(R.id.tv_title).text)
        other.findViewById<RecyclerView>(R.id.rv_select_app).rows()
            .first { it.findViewById<TextView>(R.id.tv_name).text == "clock" }
            .findViewById<RadioButton>(R.id.cb_select_app).performClick()
        other.onBackPressed()
        assertEquals("com.example.clock", config.getAppCamera)
    }

    @Test
    fun panelAppButtonsLaunchTheStoredAppOrOpenThePicker() {
        install("com.example.clock", "com.example.clock.Main")
        config.getAppClock = "com.example.clock"
        // Both "none" and a package that is not installed are expected to open the picker rather
        // than launch anything.
        config.getAppCalculator = "none"
        config.getAppCamera = "com.example.gone"
        AppHost.startHomeWithService()
        // Drains the intents started during startup, so press() reads only the intent its own
        // button started.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Opens the panel through the mini bar and clicks the button. It then waits 500 ms,
        // requires the panel to be hidden again, and returns the intent that was started.
        fun press(id: Int): Intent {
            AppHost.touchMiniBar()
            UiService.secondView!!.findViewById<View>(id).performClick()
            AppHost.idle(500)
            assertEquals(View.GONE, UiService.secondView!!.visibility)
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(ComponentName("com.example.clock", "com.example.clock.Main"), press(R.id.clock).component)
        // calculate and camera have no launchable stored app, so each must open SelectAppActivity
        // with its own app_type extra.
        for ((id, type) in listOf(R.id.calculate to "calculate", R.id.camera to "camera")) {
            val opened = press(id)
            assertEquals(SelectAppActivity::class.java.name, opened.component!!.className)
            assertEquals(type, opened.getStringExtra("app_type"))
        }
    }
}
