// Small working replacement for codes.side.andcolorpicker (not served by any registry here), with
// only the members this app calls: a colour as whole-number hue, saturation, lightness and alpha.
package codes.side.andcolorpicker.model

import kotlin.math.roundToInt
import kotlin.random.Random

class IntegerHSLColor {
    /** Hue 0..360, saturation and lightness 0..100, alpha 0..255. */
    var intH = 0
    var intS = 0
    var intL = 0
    var intA = 255

    var floatL: Float
        get() = intL / 100f
        set(value) {
            intL = (value * 100).roundToInt().coerceIn(0, 100)
        }

    val alpha: Float
        get() = intA / 255f

    fun setFrom(color: IntegerHSLColor) {
        intH = color.intH
        intS = color.intS
        intL = color.intL
        intA = color.intA
    }

    companion object {
        fun createRandomColor() = IntegerHSLColor().apply {
            intH = Random.nextInt(361)
            intS = Random.nextInt(101)
            intL = Random.nextInt(101)
        }
    }
}
