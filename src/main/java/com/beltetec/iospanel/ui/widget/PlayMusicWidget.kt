/*
 * Music player panel that inflates widget_playmusic, wires the previous, play and next taps to a
 * MusicClick, and shows the current song's cover, title and singer. applyData supplies the
 * listener and changeCover supplies the song. A tap forwards the stored song's path with a
 * MUSIC_PLAY action only when Utils.checkReadExternalStore returns true; otherwise it asks the
 * listener to open a dialog. A single MediaMetadataRetriever is created per widget, reused by
 * every changeCover call, and released when the view leaves the window.
 */
package com.beltetec.iospanel.ui.widget

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Nullable

import coil.Coil
import coil.request.ImageRequest

import com.beltetec.iospanel.R
import com.beltetec.iospanel.helper.BackgroundUserCase
import com.beltetec.iospanel.helper.Utils
import com.beltetec.iospanel.model.entity.SongEntity

class PlayMusicWidget : RelativeLayout {
    private lateinit var ivCover: ImageView
    private lateinit var ivPrevious: ImageView
    private lateinit var ivPlay: ImageView
    private lateinit var ivNext: ImageView
    private lateinit var tvSongName: TextView
    private lateinit var tvSingerName: TextView
    /**
     * This stays null until applyData is called, and until then every tap is ignored.
     */
    private var musicClick: MusicClick? = null
    /**
     * Set by changeCover. Its path is what each tap forwards, so taps made with permission do
     * nothing before the first changeCover.
     */
    private var songEntity: SongEntity? = null
    private lateinit var mmr: MediaMetadataRetriever

    constructor(context: Context) : super(context) {
        initView()
    }

    @JvmOverloads
    constructor(context: Context, @Nullable attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        @Nullable attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle
    ) {
        initView()
    }

    private fun initView() {
        inflate(getContext(), R.layout.widget_playmusic, this)
        mmr = MediaMetadataRetriever()

        ivCover = findViewById(R.id.iv_cover)
        ivNext = findViewById(R.id.iv_next)
        ivPrevious = findViewById(R.id.iv_previous)
        ivPlay = findViewById(R.id.iv_play)

        tvSongName = findViewById(R.id.song_name)
        tvSingerName = findViewById(R.id.singer_name)

        ivNext.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                musicClick?.let {
                    if(Utils.checkReadExternalStore(getContext())) {
                        // With permission but no song yet, the tap is dropped without opening the
                        // dialog.
                        if (songEntity != null) {
                            it.click(Utils.MUSIC_PLAY.NEXT, songEntity!!.path)
                        }
                    }
                    else {
                        it.openDialog()
                    }
                }
            }
        })

        ivPrevious.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                musicClick?.also {
                    if(Utils.checkReadExternalStore(getContext())) {
                        if (songEntity != null) {
                            it.click(Utils.MUSIC_PLAY.PREVIOUS, songEntity!!.path)
                        }
                    }
                    else {
                       it.openDialog()
                    }
                }
            }
        })

        ivPlay.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if(Utils.checkReadExternalStore(getContext())){
                    if(musicClick != null && songEntity != null){
                        musicClick!!.click(Utils.MUSIC_PLAY.PLAY, songEntity!!.path)
                    }
                }
                else{
                    musicClick?.openDialog()
                }
            }
        })

    }

    fun applyData(musicClick: MusicClick){
        this.musicClick = musicClick
    }

    fun changeCover(songEntity: SongEntity){
        this.songEntity = songEntity
        // The bitmap comes from BackgroundUserCase using the shared retriever. When it is null,
        // ivCover keeps its previous image while the title and singer below still change.
        val bm = BackgroundUserCase.getBitmapFromPath(getContext(), songEntity.path, mmr)
        bm?.let {
            // Coil loads the bitmap into ivCover asynchronously, so the cover can appear after the
            // title and singer are already set.
            Coil.imageLoader(ivCover.context).enqueue(
                ImageRequest.Builder(ivCover.context)
                    .data(it)
                    .target(ivCover)
                    .build()
            )
        }

        tvSongName.text = songEntity.title
        tvSingerName.text = songEntity.singer

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The panel is taken down for good, so the retriever is released with it.
        mmr.release()
    }

    /**
     * This only swaps the play button image; the caller decides which icon matches the playback
     * state.
     */
    fun changeIconState(image: Int) {
        ivPlay.setImageResource(image)
    }
}
