/*
 * Runnable that calls UiService.slideUpNow on its view when run.
 */
package com.beltetec.iospanel.service

import android.view.View

class SlideUpRunnable(private val view: View) : Runnable {
    override fun run() {
        UiService.slideUpNow(view)
    }
}
