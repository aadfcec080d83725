/*
 * Immutable record of appname, pname, version name, integer version code and icon Drawable.
 */
package com.beltetec.iospanel.model.entity

import android.graphics.drawable.Drawable

data class PInfo(
    val appname: String,val pname:String,val versionName:String,val versionCode:Int,
    val icon: Drawable
)
