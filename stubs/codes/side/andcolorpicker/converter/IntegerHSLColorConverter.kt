// Small working replacement for codes.side.andcolorpicker (not served by any registry here):
// conversions between IntegerHSLColor and colour ints, through androidx.core's ColorUtils.
package codes.side.andcolorpicker.converter

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import codes.side.andcolorpicker.model.IntegerHSLColor
import kotlin.math.roundToInt

fun IntegerHSLColor.setFromColorInt(color: Int) {
    val hsl = FloatArray(3)
    ColorUtils.colorToHSL(color, hsl)
    intH = hsl[0].roundToInt()
    intS = (hsl[1] * 100).roundToInt()
    intL = (hsl[2] * 100).roundToInt()
    intA = Color.alpha(color)
}

fun IntegerHSLColor.toOpaqueColorInt(): Int =
    ColorUtils.HSLToColor(floatArrayOf(intH.toFloat(), intS / 100f, intL / 100f))
