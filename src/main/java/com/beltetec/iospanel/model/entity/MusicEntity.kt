/*
 * Immutable pair of a Utils.MUSIC_PLAY value and a song path string.
 */
package com.beltetec.iospanel.model.entity

import com.beltetec.iospanel.helper.Utils

data class MusicEntity(
    val musicType: Utils.MUSIC_PLAY,
    val songPath : String
)
