/*
 * Opens the UiService panel when a touch is released and, if write-settings permission is missing,
 * also opens a dialog of type 0.
 */
package com.beltetec.iospanel.service

import android.view.MotionEvent
import android.view.View

import com.beltetec.iospanel.helper.Utils

class MiniLayoutTouchListener: View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true for ACTION_DOWN is what lets the view receive the matching ACTION_UP.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                // The panel opens on every release, whether or not write-settings permission
                // is granted.
                UiService.openPanel(UiService.context)
                if (!Utils.checkSettingPermission(UiService.context)) {
                    UiService.openDialog("Write setting permission is missing. Click YES to enable!", 0, UiService.context)
                }
                return true
            }
        }
        // Moves and cancels return false.
        return false
    }
}
