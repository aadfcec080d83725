/*
 * Checks the ads library's PopupItemWidget. It is given a package and an icon URL for a file that
 * does not exist, so the icon shown must be a fallback drawable with a fixed colour at its centre.
 * A click must log a cross_download_open_app event naming the package and open that package's Play
 * Store page. NATIVE graphics mode makes drawing into a Bitmap give real pixels to compare.
 */
package com.beltetec.iospanel

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvovia.bgappads.admob.model.InAppSettingEntity
import com.syvovia.bgappads.admob.view.widget.PopupItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PopupItemWidgetTest {
    @Test
    fun showsTheIconAndOpensTheStorePageOnClick() {
        val context = AppHost.app
        val layout = FrameLayout(context)
        val iconUrl = "file:///missing/icon.png"
        // The README's example
        val widget = PopupItemWidget(context)
        widget.applyData(InAppSettingEntity.AppInfo("com.example.app", iconUrl), 0)
        layout.addView(widget)

        val icon = widget.findViewById<ImageView>(R.id.iv_icon)
        // The icon is set asynchronously, so the test polls until a drawable appears.
        assertTrue(AppHost.waitFor { icon.drawable != null })
        val pixels = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        // Bounds are set by hand because the drawable is drawn straight onto a 48×48 canvas,
        // outside any layout pass.
        icon.drawable.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(pixels))
        assertEquals(0xFFBDBDBD.toInt(), pixels.getPixel(24, 24))

        widget.performClick()
        assertTrue(AppHost.events().any { it.startsWith("cross_download_open_app") && "com.example.app" in it })
        val store = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is the Play details URL with the package as its id parameter.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", store.dataString)
    }
}
