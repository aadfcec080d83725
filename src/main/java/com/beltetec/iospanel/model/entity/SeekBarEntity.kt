/*
 * Immutable pair of an integer value and the Utils.seekBarType it belongs to.
 */
package com.beltetec.iospanel.model.entity

import com.beltetec.iospanel.helper.Utils

data class SeekBarEntity(
    val value : Int,
    val seekBarType: Utils.seekBarType
)
