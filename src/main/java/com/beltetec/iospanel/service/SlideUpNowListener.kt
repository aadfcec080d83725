/*
 * When the slide-up ends, shows the view fully opaque and gives focus to UiService.secondView,
 * which must be set by then.
 */
package com.beltetec.iospanel.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SlideUpNowListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.VISIBLE
        view.alpha = 1f
        UiService.secondView!!.requestFocus()
    }
}
