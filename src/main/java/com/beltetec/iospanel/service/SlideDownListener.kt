/*
 * Hides the view when its slide-down animation ends, and resets its alpha and translation for the
 * next showing.
 */
package com.beltetec.iospanel.service

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class SlideDownListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
        view.alpha = 1f
        view.translationY = 0f
    }
}
