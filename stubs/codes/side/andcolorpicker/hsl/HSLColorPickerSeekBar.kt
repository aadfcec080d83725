// Small working replacement for codes.side.andcolorpicker (not served by any registry here): a
// bar for one HSL component (app:hslMode hue, saturation, lightness or alpha).
package codes.side.andcolorpicker.hsl

import android.content.Context
import android.util.AttributeSet
import codes.side.andcolorpicker.R
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar

/**
 * Holds one HSL colour and shows one component of it, chosen by app:hslMode (hue 0..360,
 * saturation or lightness 0..100, anything else alpha 0..255); setting pickedColor copies into the
 * held colour and moves the bar.
 */
class HSLColorPickerSeekBar(context: Context, attrs: AttributeSet?) :
    ColorSeekBar<IntegerHSLColor>(context, attrs) {

    private val mode: Int
    private val color = IntegerHSLColor()

    override var pickedColor: IntegerHSLColor
        get() = color
        set(value) {
            color.setFrom(value)
            progress = when (mode) {
                HUE -> color.intH
                SATURATION -> color.intS
                LIGHTNESS -> color.intL
                else -> color.intA
            }
        }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.HSLColorPickerSeekBar)
        mode = array.getInt(R.styleable.HSLColorPickerSeekBar_hslMode, HUE)
        array.recycle()
        max = when (mode) {
            HUE -> 360
            SATURATION, LIGHTNESS -> 100
            else -> 255
        }
    }

    override fun applyProgress(progress: Int) {
        when (mode) {
            HUE -> color.intH = progress
            SATURATION -> color.intS = progress
            LIGHTNESS -> color.intL = progress
            else -> color.intA = progress
        }
    }

    open class DefaultOnColorPickListener : OnColorPickListener<IntegerHSLColor> {
        override fun onColorChanged(
            picker: ColorSeekBar<IntegerHSLColor>,
            color: IntegerHSLColor,
            value: Int
        ) {
        }

        override fun onColorPicked(
            picker: ColorSeekBar<IntegerHSLColor>,
            color: IntegerHSLColor,
            value: Int,
            fromUser: Boolean
        ) {
        }
    }

    private companion object {
        const val HUE = 0
        const val SATURATION = 1
        const val LIGHTNESS = 2
    }
}
