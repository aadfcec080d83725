/*
 * Dialog button handler whose only action is to cancel the dialog, leaving UiService untouched.
 */
package com.beltetec.iospanel.service

import android.content.DialogInterface

object OpenDialogCancelListener: DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }
}
