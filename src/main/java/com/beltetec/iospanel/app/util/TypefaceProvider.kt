package com.beltetec.iospanel.app.util

import android.content.Context
import android.graphics.Typeface

/**
 * Typefaces from the assets' fonts/<name>.ttf, each loaded once and kept.
 */
object TypefaceProvider {
    private val typefaces = HashMap<String, Typeface>()

    fun getTypeFace(context: Context, name: String): Typeface =
        typefaces.getOrPut(name) { Typeface.createFromAsset(context.assets, "fonts/$name.ttf") }
}
