package com.beltetec.iospanel

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.beltetec.iospanel.service.UiService
import com.beltetec.iospanel.view.activity.home.HomeActivity

/**
 * The start: from the manifest's launcher activity through every activity the app starts, the
 * user allowing what Home asks for, then a touch on the mini bar. Each screen is saved as a PNG
 * under target/screens. Run alone with: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @Test
    fun startReachesHomeWithServiceRunningAndOpensThePanel() {
        var intent = AppHost.launcherIntent()
        var activity: Activity
        var step = 1
        while (true) {
            activity = AppHost.launch(intent)
            println("Activity reached: ${activity.javaClass.simpleName}")
            AppHost.savePng(activity.window.decorView, "${step++}-${activity.javaClass.simpleName}")
            intent = AppHost.nextStarted(activity)?.takeIf { it.component != null } ?: break
        }
        assertTrue(activity is HomeActivity)

        AppHost.allowEverything(activity as HomeActivity)
        val service = AppHost.startRequestedService()
        assertNotNull("Home starts UiService", service)
        println("Service running: ${service!!.javaClass.simpleName}")

        val miniBar = AppHost.miniBar()
        val panel = UiService.secondView!!
        AppHost.savePng(miniBar, "${step++}-MiniBar")
        AppHost.touchMiniBar()
        assertEquals(View.VISIBLE, UiService.secondView!!.visibility)
        AppHost.savePng(panel, "${step}-Panel")
        println("Panel open")
    }
}
