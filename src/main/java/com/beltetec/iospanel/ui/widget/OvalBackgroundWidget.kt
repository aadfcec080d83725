/*
 * Round icon button that inflates widget_oval, shows an icon taken from an XML attribute in its
 * image view, and uses oval_background as its own background. Callers later swap the icon,
 * background and tint together through changeState.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.Nullable

import com.beltetec.iospanel.R

class OvalBackgroundWidget : RelativeLayout {
    private var icon = 0
    private var background: Int? = 0
    private lateinit var ivIcon: ImageView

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
        inflate(getContext(), R.layout.widget_oval, this)
        // The lateinit ivIcon must be bound here, before setIcon runs below.
        ivIcon = findViewById(R.id.iv_fc)

        val array = getContext().obtainStyledAttributes(attrs, R.styleable.OvalBackgroundWidget)

        // Attribute index 1: icon, index 0: background color
        icon = array.getResourceId(1, R.drawable.ic_baseline_airplanemode_active)
        background = array.getColor(0, Color.BLUE)
        array.recycle()

        // When no icon attribute is set, this shows the airplane drawable id read above.
        setIcon(icon)
        setBackground(getContext().getDrawable(R.drawable.oval_background))
    }

    fun setIcon(iconSource: Int) {
        ivIcon.setImageResource(iconSource)
    }

    /**
     * Replaces the whole look at once. A null drawable leaves no background, and the tint stays on
     * ivIcon, so it colors icons set later through setIcon.
     */
    fun changeState(icon: Int, background: Drawable?, tintColor: Int){
        setIcon(icon)
        setBackground(background)
        ivIcon.setColorFilter(tintColor)
    }
}
