/*
 * One-shot layout listener that squares UiService.squareButtonWidget when layout runs; for
 * example, a width of 300 px sets the height to 300 px.
 */
package com.beltetec.iospanel.service

import android.util.Log
import android.view.ViewTreeObserver

class InitBottomLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val view = UiService.squareButtonWidget
        view!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
        Log.e("WIDTH", " " + view.width)
        val params = view.layoutParams
        params.height = view.width
        view.requestLayout()
    }
}
