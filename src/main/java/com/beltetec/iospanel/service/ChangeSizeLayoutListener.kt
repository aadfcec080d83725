/*
 * One-shot listener that sets the view's height to its measured width, making the view square.
 */
package com.beltetec.iospanel.service

import android.view.View
import android.view.ViewTreeObserver

/**
 * change size layout
 */
class ChangeSizeLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // It is unregistered first, so the relayout below does not run it again.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val params = view.layoutParams
        params.height = view.width
        view.requestLayout()
    }
}
