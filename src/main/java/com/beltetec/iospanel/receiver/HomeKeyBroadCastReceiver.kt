/*
 * Reacts to the broadcast that closes system dialogs by reading its reason extra, and hides the
 * UiService second view when the reason is the home key or global actions. Any other action or
 * reason leaves the panel as it is.
 */
package com.beltetec.iospanel.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.beltetec.iospanel.service.UiService

class HomeKeyBroadCastReceiver:BroadcastReceiver() {
    /**
     * Reason values are compared with equals, so a reason must match one of these strings exactly,
     * including case.
     */
    val  SYSTEM_DIALOG_REASON_KEY = "reason";
    val  SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    val SYSTEM_DIALOGS_REASON_LONG_PRESS_HOME_KEY = "globalactions";

    override fun onReceive(context: Context, intent: Intent) {
        val action =intent.action!!
        Log.e("STARTBROAD",action)
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            //这个是广播接收里特有的参数
            val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason extra is ignored.
            if (reason != null) {
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //短按Home键
                    UiService.hide2ndView()
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //长按Home键或者activity切换键
                } else if (reason.equals(SYSTEM_DIALOGS_REASON_LONG_PRESS_HOME_KEY)) {
                    UiService.hide2ndView()
                }
            }
        }
    }
}
