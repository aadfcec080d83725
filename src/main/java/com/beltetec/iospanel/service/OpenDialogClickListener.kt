/*
 * Dialog button handler: cancels the dialog, runs the action chosen by type, then hides the
 * UiService second view.
 */
package com.beltetec.iospanel.service

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.view.activity.home.HomeActivity

class OpenDialogClickListener(private val type: Int, private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
        // Type 0 calls Utils.openAndroidPermissionsMenu, type 1 opens the notification policy
        // access settings, and any other value launches HomeActivity.
        when (type) {
            0 -> Utils.openAndroidPermissionsMenu(context)
            1 -> try {
                val intent = Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-activity context such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
            else -> {
                val intentHome = Intent(context, HomeActivity::class.java)
                intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intentHome)
            }
        }
        UiService.hide2ndView()
    }
}
