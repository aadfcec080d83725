/*
 * Toggles the UiService Bluetooth adapter and repaints the blueTooth control, with a plain oval
 * when turning off and a blue oval when turning on.
 */
package com.beltetec.iospanel.service

import android.view.View

import androidx.core.content.ContextCompat

import com.beltetec.iospanel.R

object BluetoothClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // The branch reads the adapter state at click time; the drawable changes at once, while
        // enabling or disabling completes asynchronously.
        if (UiService.mBluetoothAdapter!!.isEnabled) {
            UiService.mBluetoothAdapter!!.disable()
            UiService.blueTooth!!.changeState(R.drawable.ic_bluetooth, ContextCompat.getDrawable(UiService.context, R.drawable.oval_background), ContextCompat.getColor(UiService.context, R.color.white_100_percent))
        } else {
            UiService.mBluetoothAdapter!!.enable()
            UiService.blueTooth!!.changeState(R.drawable.ic_bluetooth, ContextCompat.getDrawable(UiService.context, R.drawable.oval_background_blue), ContextCompat.getColor(UiService.context, R.color.white_100_percent))
        }
    }
}
