/*
 * Settings screen that edits the colour, position and size of the UiService view and applies each
 * change at once. Three HSL seek bars share one PickerGroup, and every colour change passes
 * through colorize before being saved and sent to UiService.changeColor. The position radio
 * buttons and the size seek bar save their value and then rebuild the view by calling
 * UiService.removeViewL followed by setPosition. The initial states of all controls come from the
 * shared config.
 */
package com.beltetec.iospanel.view.activity.setting

import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ImageView

import codes.side.andcolorpicker.converter.setFromColorInt
import codes.side.andcolorpicker.converter.toOpaqueColorInt
import codes.side.andcolorpicker.group.PickerGroup
import codes.side.andcolorpicker.group.registerPickers
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar
import codes.side.andcolorpicker.model.IntegerHSLColor
import codes.side.andcolorpicker.view.picker.ColorSeekBar

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.getSharedConfig
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.service.UiService
import com.beltetec.iospanel.view.activity.base.BaseActivity

class SettingActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_setting
    }

    override fun loadAdmobConfig() {
    }

    override fun loadFbConfig() {
    }

    override fun initData() {
    }

    /**
     * Links the colour, opacity and lightness seek bars so that each edit yields one combined
     * IntegerHSLColor.
     */
    private val pickerGroup = PickerGroup<IntegerHSLColor>()

    override fun initView() {
        pickerGroup.addListener(object : HSLColorPickerSeekBar.DefaultOnColorPickListener() {
            override fun onColorChanged(picker: ColorSeekBar<IntegerHSLColor>, color: IntegerHSLColor, value: Int) {
                colorize(color)
            }
        })

        pickerGroup.registerPickers(
            findViewById(R.id.seekbar_color),
            findViewById(R.id.seekbar_opacity),
            findViewById(R.id.seekbar_lightness)
        )
        // Starts from a random colour object and overwrites it with the saved colour int, so the
        // bars open on the stored colour.
        pickerGroup.color = IntegerHSLColor.createRandomColor().apply {
            setFromColorInt(getSharedConfig().getColor)
        }

        initViewPosition()
        initViewSize()

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        Utils.loadAdBanner(this, findViewById<RelativeLayout>(R.id.rl_ad_view), firebaseAnalytics)
    }

    private fun initViewPosition() {
        // A stored position other than bottom, right or left leaves every button unchecked.
        when (getSharedConfig().getPosition) {
            "bottom" -> findViewById<RadioButton>(R.id.rb_bottom).isChecked = true
            "right" -> findViewById<RadioButton>(R.id.rb_right).isChecked = true
            "left" -> findViewById<RadioButton>(R.id.rb_left).isChecked = true
        }
        // Listeners are attached after the initial check, so restoring the saved position does not
        // write it back or rebuild the view.
        findViewById<RadioButton>(R.id.rb_bottom).setOnCheckedChangeListener { _, b ->
            if (b) changeViewPosition("bottom")
        }
        findViewById<RadioButton>(R.id.rb_right).setOnCheckedChangeListener { _, b ->
            if (b) changeViewPosition("right")
        }
        findViewById<RadioButton>(R.id.rb_left).setOnCheckedChangeListener { _, b ->
            if (b) changeViewPosition("left")
        }
    }

    private fun initViewSize() {
        // The size bar reuses the HSL seek bar widget; its progress holds the stored size rather
        // than a colour component.
        findViewById<HSLColorPickerSeekBar>(R.id.seekbar_size)
            .progress =
            getSharedConfig().getSize
        findViewById<HSLColorPickerSeekBar>(R.id.seekbar_size)
            .addListener(object : HSLColorPickerSeekBar.DefaultOnColorPickListener() {
                override fun onColorPicked(
                    picker: ColorSeekBar<IntegerHSLColor>,
                    color: IntegerHSLColor,
                    value: Int,
                    fromUser: Boolean
                ) {
                    super.onColorPicked(picker, color, value, fromUser)
                    changeViewSize(value)
                }
            })
    }

    private fun changeViewPosition(viewPos: String) {
        getSharedConfig().getPosition = viewPos
        // The view is removed and then placed again from the saved position and size, so changing
        // either value needs both calls in this order.
        UiService.removeViewL()
        UiService.setPosition(getSharedConfig().getPosition, getSharedConfig().getSize, this)
    }

    private fun changeViewSize(size: Int) {
        getSharedConfig().getSize = size
        UiService.removeViewL()
        UiService.setPosition(getSharedConfig().getPosition, getSharedConfig().getSize, this)
    }

    /**
     * Only the colour int is persisted; alpha goes to UiService but is not saved here.
     */
    private fun changeViewColor(color: Int, alpha: Float) {
        getSharedConfig().getColor = color
        UiService.changeColor(color, alpha)
    }

    /**
     * Reused working copy, so colorize changes neither the picker's own colour nor allocates a new
     * object per change.
     */
    private val colorizeHSLColorCache = IntegerHSLColor()

    private fun colorize(color: IntegerHSLColor) {
        colorizeHSLColorCache.setFrom(color)
        // Cap the lightness so the applied colour never gets too close to white
        colorizeHSLColorCache.floatL = colorizeHSLColorCache.floatL.coerceAtMost(0.8f)

        // For example, a lightness of 0.95 is applied as 0.8 and 0.5 passes unchanged; alpha is
        // taken from the unmodified picker colour.
        changeViewColor(colorizeHSLColorCache.toOpaqueColorInt(), color.alpha)
    }
}
