/*
 * Slider row that inflates widget_brightness_seek_bar and shows an icon from an XML attribute. It
 * reports every progress change of its SeekBar to a ReturnSeekBar, tagged with the seekBarType
 * given in applyData. setMax and setProgress pass straight through to the SeekBar, so a
 * setProgress call made after applyData also reaches the callback.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.annotation.Nullable

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.Utils

class SeekBarWidget : RelativeLayout {
    private var image = 0
    private lateinit var ivIcon: ImageView
    private lateinit var seekBar: SeekBar
    private var returnSeekBar: ReturnSeekBar? = null
    /**
     * May stay null, and it is passed to the callback unchanged, null included.
     */
    private var seekBarType: Utils.seekBarType? = null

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
        inflate(getContext(), R.layout.widget_brightness_seek_bar, this)
        seekBar = findViewById(R.id.seekBar_luminosite)
        ivIcon = findViewById(R.id.iv_flash)

        val array = getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarWidget)
        // Attribute index 0: icon image
        image = array.getResourceId(0, R.drawable.ic_baseline_wb_sunny)
        array.recycle()

        ivIcon.setImageResource(image)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for user drags and for setProgress calls alike, and fromUser is not forwarded.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes made before applyData are not reported, because returnSeekBar is still
                // null then.
                returnSeekBar?.let {
                    it.seekBarValue(progress, seekBarType)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun applyData(returnSeekBar: ReturnSeekBar, seekBarType: Utils.seekBarType?){
        this.returnSeekBar = returnSeekBar
        this.seekBarType = seekBarType
    }

    /**
     * Example: after applyData and setMax(255), setProgress(128) moves the thumb and sends 128
     * with the stored type to the callback.
     */
    fun setProgress(progress: Int){
        seekBar.progress = progress
    }

    /**
     * Set this before setProgress. With the default max of 100, setProgress(200) yields 100.
     */
    fun setMax(max: Int){
        seekBar.max = max
    }

}
