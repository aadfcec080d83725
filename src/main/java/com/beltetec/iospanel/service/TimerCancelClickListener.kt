/*
 * Cancels UiService.countDownTimer, then hides the second view immediately.
 */
package com.beltetec.iospanel.service

import android.view.View

object TimerCancelClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        UiService.countDownTimer!!.cancel()
        UiService.hide2ndView()
    }
}
