/*
 * Text view that takes its typeface from a font-name XML attribute through TypefaceProvider,
 * falling back to Montserrat-Regular when that attribute is absent.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Nullable
import androidx.appcompat.widget.AppCompatTextView

import com.beltetec.iospanel.R
import com.beltetec.iospanel.app.util.TypefaceProvider

class CustomTvIos : AppCompatTextView {
    constructor(context: Context) : super(context){
        initView(null)
    }

    @JvmOverloads
    constructor(context: Context, @Nullable attrs: AttributeSet?) : super(context, attrs){
        initView(attrs)
    }

    constructor(
        context: Context,
        @Nullable attrs: AttributeSet?,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    ){
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?){
        // When the view is created from code with no attributes, it keeps its default typeface,
        // and neither the named font nor the fallback is set.
        attrs?.let {
            val array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextview)
            // Attribute index 0: font name
            array.getString(0)?.let {
                typeface = TypefaceProvider.getTypeFace(context, it)
                // The array is recycled on this branch too, because the return below skips the
                // recycle further down.
                array.recycle()
                return
            }
            array.recycle()
            typeface = TypefaceProvider.getTypeFace(context, "Montserrat-Regular")
        }
    }

    // Always reports edit mode
    override fun isInEditMode(): Boolean {
        return true
    }
}
