/*
 * Container view that starts with the btn_background drawable in every constructor, then reads a
 * color from its XML attributes and passes it, together with itself, to Utils.setBackgroundColor.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.annotation.Nullable

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.Utils

class BackgroundIconWidget : RelativeLayout {
    private var background: Int = 0

    constructor(context: Context) : super(context) {
        initView(null)
    }

    @JvmOverloads
    constructor(context: Context, @Nullable attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(
        context: Context,
        @Nullable attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle
    ) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        setBackground(getContext().getDrawable(R.drawable.btn_background))
        val array = getContext().obtainStyledAttributes(attrs, R.styleable.BackgroundIconWidget)

        // Attribute index 0: background color
        background = array.getColor(0, Color.BLUE)
        array.recycle()
        // Runs after setBackground above, so the color is handed over with btn_background already
        // in place; when no color attribute is given, Color.BLUE is what gets passed.
        Utils.setBackgroundColor(this, background)
    }
}
