/*
 * Square icon button that inflates square_btn_widget and starts on the bg_layout background.
 * Callers can swap its icon alone, or its icon, background and tint together.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.Nullable
import androidx.core.content.ContextCompat

import com.beltetec.iospanel.R

class SquareButtonWidget : RelativeLayout {
    private lateinit var ivIcon: ImageView

    constructor(context: Context) : super(context) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, @Nullable attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        @Nullable attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle
    ) {
        initView()
    }

    private fun initView(){
        inflate(getContext(), R.layout.square_btn_widget, this)
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_layout))
        ivIcon = findViewById(R.id.square_btn_icon)
    }

    /**
     * A null drawable removes the background. The tint stays on the image view, so later
     * changeIconOnly calls keep it.
     */
    fun changeIcon(icon: Int, drawable: Drawable?, tintColor: Int) {
        changeIconOnly(icon)
        setBackground(drawable)
        ivIcon.setColorFilter(tintColor)
    }

    /**
     * Leaves the background and tint as they are.
     */
    fun changeIconOnly(icon: Int) {
        ivIcon.setImageResource(icon)
    }
}
