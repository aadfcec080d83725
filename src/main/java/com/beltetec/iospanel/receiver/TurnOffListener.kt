package com.beltetec.iospanel.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.helper.hideNotification
import com.beltetec.iospanel.service.UiService

/**
 * The notification's stop button: turns the control center off as Home's switch does when
 * unchecked, then removes the notification.
 */
class TurnOffListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.getSharedConfig().getStatusShowView = false
        UiService.hideView(false)
        context.hideNotification()
    }
}
