/*
 * Shorthand extensions for any View: INVISIBLE keeps its layout space, GONE frees it.
 */
package com.beltetec.iospanel.helper

import android.view.View

fun View.beInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.beVisible() {
    this.visibility = View.VISIBLE
}

fun View.beGone() {
    this.visibility = View.GONE
}
