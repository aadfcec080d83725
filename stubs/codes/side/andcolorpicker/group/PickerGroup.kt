// Small working replacement for codes.side.andcolorpicker (not served by any registry here): bars
// that show one colour together. A user's move on one bar moves the others and reaches the
// group's listeners; setting the group's colour moves every bar and tells no listener.
package codes.side.andcolorpicker.group

import codes.side.andcolorpicker.view.picker.ColorSeekBar

class PickerGroup<C : Any> {
    private val pickers = mutableListOf<ColorSeekBar<C>>()
    private val listeners = mutableListOf<ColorSeekBar.OnColorPickListener<C>>()
    private var syncing = false

    var color: C
        get() = pickers.first().pickedColor
        set(value) = sync(value)

    fun addListener(listener: ColorSeekBar.OnColorPickListener<C>) {
        listeners += listener
    }

    fun registerPicker(picker: ColorSeekBar<C>) {
        pickers += picker
        picker.addListener(object : ColorSeekBar.OnColorPickListener<C> {
            override fun onColorChanged(picker: ColorSeekBar<C>, color: C, value: Int) {}

            override fun onColorPicked(picker: ColorSeekBar<C>, color: C, value: Int, fromUser: Boolean) {
                if (syncing || !fromUser) return
                sync(color)
                listeners.forEach {
                    it.onColorChanged(picker, color, value)
                    it.onColorPicked(picker, color, value, fromUser)
                }
            }
        })
    }

    private fun sync(value: C) {
        syncing = true
        pickers.forEach { it.pickedColor = value }
        syncing = false
    }
}

fun <C : Any> PickerGroup<C>.registerPickers(vararg pickers: ColorSeekBar<C>) {
    pickers.forEach { registerPicker(it) }
}
