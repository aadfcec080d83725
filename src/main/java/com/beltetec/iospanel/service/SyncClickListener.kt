/*
 * Toggles the global master sync setting and repaints the rlSync control, with a plain oval when
 * sync turns off and a green oval when it turns on.
 */
package com.beltetec.iospanel.service

import android.content.ContentResolver
import android.view.View

import androidx.core.content.ContextCompat

import com.beltetec.iospanel.R

object SyncClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // Which branch runs depends on UiService.checkMasterSync; the icon and the white tint are
        // the same in both branches.
        if (UiService.checkMasterSync()) {
            ContentResolver.setMasterSyncAutomatically(false)
            UiService.rlSync!!.changeState(R.drawable.ic_rotate_screen, ContextCompat.getDrawable(UiService.context, R.drawable.oval_background), ContextCompat.getColor(UiService.context, R.color.white_100_percent))
        } else {
            ContentResolver.setMasterSyncAutomatically(true)
            UiService.rlSync!!.changeState(R.drawable.ic_rotate_screen, ContextCompat.getDrawable(UiService.context, R.drawable.oval_background_green), ContextCompat.getColor(UiService.context, R.color.white_100_percent))
        }
    }
}
