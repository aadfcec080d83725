/*
 * Immutable record of an app's name, icon Drawable, description and lock fields; only iconImage
 * has no default.
 */
package com.beltetec.iospanel.model.entity

import android.graphics.drawable.Drawable

data class ListAppEntity(
    val appName : String = "",
    val iconImage : Drawable,
    val stateLock : Boolean = false,
    val description : String = "",
    val packageLock : String = "",
    val isLockState : Boolean = false
)
