/*
 * Countdown that ignores its ticks and hides the UiService second view once the full duration has
 * elapsed.
 */
package com.beltetec.iospanel.service

import android.os.CountDownTimer

/**
 * auto hide count down timer
 */
class AutoHideTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        UiService.hide2ndView()
    }
}
