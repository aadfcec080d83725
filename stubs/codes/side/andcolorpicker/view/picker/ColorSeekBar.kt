// Small working replacement for codes.side.andcolorpicker (not served by any registry here): a
// seek bar whose progress is one component of the colour it holds.
package codes.side.andcolorpicker.view.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

abstract class ColorSeekBar<C>(context: Context, attrs: AttributeSet?) :
    AppCompatSeekBar(context, attrs) {

    interface OnColorPickListener<C> {
        fun onColorChanged(picker: ColorSeekBar<C>, color: C, value: Int)
        fun onColorPicked(picker: ColorSeekBar<C>, color: C, value: Int, fromUser: Boolean)
    }

    private val listeners = mutableListOf<OnColorPickListener<C>>()

    /** Setting it moves the bar to the colour's component. */
    abstract var pickedColor: C

    /** Writes the bar's progress into the held colour's component. */
    protected abstract fun applyProgress(progress: Int)

    init {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                applyProgress(progress)
                listeners.toList().forEach {
                    it.onColorChanged(this@ColorSeekBar, pickedColor, progress)
                    it.onColorPicked(this@ColorSeekBar, pickedColor, progress, fromUser)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun addListener(listener: OnColorPickListener<C>) {
        listeners += listener
    }
}
