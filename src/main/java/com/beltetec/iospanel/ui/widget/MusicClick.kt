/*
 * Callback through which PlayMusicWidget forwards control taps and dialog requests.
 */
package com.beltetec.iospanel.ui.widget

import com.beltetec.iospanel.helper.Utils

interface MusicClick {
    fun click(musicType: Utils.MUSIC_PLAY, songPath: String)
    fun openDialog()
}
