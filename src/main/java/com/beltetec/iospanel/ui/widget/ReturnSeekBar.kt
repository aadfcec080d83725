/*
 * Callback through which SeekBarWidget reports each progress change with its type.
 */
package com.beltetec.iospanel.ui.widget

import com.beltetec.iospanel.helper.Utils

interface ReturnSeekBar {
    fun seekBarValue(value: Int, seekBarType: Utils.seekBarType?)

}
