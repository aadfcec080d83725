/*
 * Callback that SecondViewWidget invokes when the back key goes down.
 */
package com.beltetec.iospanel.ui.widget

interface BackClick {
    fun onBackClick()
}
