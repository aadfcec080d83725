/*
 * Robolectric tests of the music controls on UiService's panel, run against a fake device library.
 * A ContentProvider registered under MediaStore's authority returns file paths, while the shadow
 * MediaMetadataRetriever and MediaPlayer supply each file's tags and duration. Every MediaPlayer
 * the app creates is captured, so tests can check what is loaded and playing beside the song
 * shown. The list shows up only after some looper passes, so tests poll with AppHost.waitFor
 * before acting.
 */
package com.beltetec.iospanel

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.beltetec.iospanel.service.UiService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The most recently created MediaPlayer, set by the create listener; null until the app
     * creates one.
     */
    private var player: MediaPlayer? = null
    private val panel get() = UiService.secondView!!
    private lateinit var paths: Map<String, String>
    /**
     * Read by the provider on every query, so a test can change what the next scan finds.
     */
    private val library = mutableListOf<String>()

    /** The device's MediaStore: rows flagged as music, with their paths. */
    class Songs(private val paths: () -> List<String>) : ContentProvider() {
        override fun onCreate() = true
        // Ignores projection, selection and sort order, and returns one DATA row per path in the
        // order given.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                           args: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Audio.Media.DATA)).apply { paths().forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun songsOnTheDevice() {
        // title, artist, duration in ms; the short one and the wav are left out
        val songs = listOf("alpha.mp3" to listOf("Alpha", "Ann", "200000"),
            "beta.mp3" to listOf("Beta", null, "180000"), "short.mp3" to listOf("Short", "Sam", "90000"),
            "song.wav" to listOf("Wave", "Will", "300000"), "gamma.mp3" to listOf("Gamma", "Gus", "160000"))
        // Keyed by title; every title in the list is non-null, so the !! holds.
        paths = songs.associate { (file, meta) -> meta[0]!! to addSong(file, meta) }
        library.addAll(paths.values)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Songs { library })
        ShadowMediaPlayer.setCreateListener { mediaPlayer, _ -> player = mediaPlayer }
    }

    /**
     * A null value leaves that tag unset, which is how Beta ends up shown with the singer
     * <unknown>.
     */
    private fun addSong(file: String, meta: List<String?>): String {
        val path = folder.newFile(file).path
        listOf(MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_DURATION).zip(meta).forEach { (key, value) ->
            if (value != null) ShadowMediaMetadataRetriever.addMetadata(path, key, value)
        }
        // The player's duration comes from the third tag, for example 200000 ms for alpha.mp3; the
        // 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(meta[2]!!.toInt(), 0))
        return path
    }

    /**
     * Runs the main looper after the click so the panel's handlers and player callbacks have
     * happened before asserting.
     */
    private fun click(id: Int) {
        panel.findViewById<ImageView>(id).performClick()
        AppHost.idle()
    }

    private fun shown() = panel.findViewById<TextView>(R.id.song_name).text.toString() to
        panel.findViewById<TextView>(R.id.singer_name).text.toString()

    private fun playing() = shadowOf(player).dataSource to player!!.isPlaying

    @Test
    fun thePanelListsLongMp3SongsWithTheirTitleSingerAndCover() {
        AppHost.startHomeWithService()
        assertTrue(AppHost.waitFor { shown() == ("Alpha" to "Ann") })
        assertTrue(AppHost.waitFor { panel.findViewById<ImageView>(R.id.iv_cover).drawable != null })
        val cover = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        panel.findViewById<ImageView>(R.id.iv_cover).drawable.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(cover))
        assertEquals(0xFF795548.toInt(), cover.getPixel(24, 24))

        // Counts this process's open file descriptors before three song changes, each of which
        // reads a cover.
        val files = File("/proc/self/fd").list()!!.size
        // Only alpha, beta and gamma qualify, so three nexts from Alpha give Beta, then Gamma,
        // then wrap back to Alpha.
        val seen = (1..3).map { click(R.id.iv_next); shown() }
        assertEquals(listOf("Beta" to "<unknown>", "Gamma" to "Gus", "Alpha" to "Ann"), seen)
        // Each cover read closes the file it opened.
        assertTrue(File("/proc/self/fd").list()!!.size - files < 3)
    }

    @Test
    fun playPausesResumesAndMovesBetweenSongs() {
        AppHost.startHomeWithService()
        assertTrue(AppHost.waitFor { shown().first == "Alpha" })
        val alpha = DataSource.toDataSource(paths["Alpha"]!!)
        click(R.id.iv_play)
        assertEquals(alpha to true, playing())
        // Ten seconds pass while Alpha plays, so the resumed position shows that pause kept the
        // place instead of restarting.
        AppHost.idle(10_000)
        click(R.id.iv_play)
        assertFalse(player!!.isPlaying)
        click(R.id.iv_play)
        assertEquals(alpha to true, playing())
        assertTrue(player!!.currentPosition >= 10_000)

        // Previous on the first song keeps Alpha playing; it does not wrap to Gamma.
        click(R.id.iv_previous)
        assertEquals(alpha to true, playing())
        click(R.id.iv_next)
        assertEquals(DataSource.toDataSource(paths["Beta"]!!) to true, playing())
        click(R.id.iv_previous)
        assertEquals(alpha to true, playing())

        // Alpha lasts 200000 ms, so idling that long lets it finish. Completion moves on to Beta,
        // which starts playing and is shown.
        AppHost.idle(200_000)
        assertEquals("Beta", shown().first)
        assertEquals(DataSource.toDataSource(paths["Beta"]!!) to true, playing())
    }

    @Test
    fun aRescanReplacesTheSongListAndAnEmptyOneLeavesNothingToPlay() {
        AppHost.startHomeWithService()
        assertTrue(AppHost.waitFor { shown().first == "Alpha" })
        // Delta is added after the first scan, so it can appear only after the mini bar touch
        // brings another scan.
        library.add(addSong("delta.mp3", listOf("Delta", "Dan", "170000")))
        val first = player
        AppHost.touchMiniBar()
        assertTrue(AppHost.waitFor { player !== first })
        // Delta's row follows Gamma's in the provider, so four nexts from Alpha run Beta, Gamma,
        // Delta and wrap to Alpha.
        assertEquals(listOf("Beta", "Gamma", "Delta", "Alpha"), (1..4).map { click(R.id.iv_next); shown().first })

        library.clear()
        AppHost.touchMiniBar()
        // With no songs the player is released to END, and neither play nor next brings up a new
        // one.
        assertTrue(AppHost.waitFor { shadowOf(player).state == ShadowMediaPlayer.State.END })
        click(R.id.iv_play)
        click(R.id.iv_next)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun aFailedSongScanIsNoCrashAndLeavesNothingToPlay() {
        // Registered after @Before's provider under the same authority, so this test's song query
        // throws.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Songs { throw SecurityException("no storage") })
        val uncaught = AppHost.uncaughtWhile {
            AppHost.startHomeWithService()
            // Gives a scan on another thread time to fail; the handler installed by uncaughtWhile
            // would collect a crash from any thread.
            Thread.sleep(300)
            AppHost.idle()
            click(R.id.iv_play)
        }
        assertEquals(listOf<Throwable>(), uncaught)
        // No MediaPlayer is ever created, not even by pressing play.
        assertEquals(null, player)
    }

    @Test
    fun stoppingTheServiceTakesDownItsWindowsAndPlayer() {
        val (_, service) = AppHost.startHomeWithService()
        assertTrue(AppHost.waitFor { shown().first == "Alpha" })
        click(R.id.iv_play)
        val overlays = listOf(AppHost.miniBar(), panel)
        // Called directly, as Android would on stop. Both overlay windows must leave the window
        // manager and the player must be released.
        service.onDestroy()
        assertTrue(AppHost.windowViews().none { it in overlays })
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun withoutReadStorageThePlayerAsksForThePermission() {
        AppHost.startHomeWithService()
        // Denied only after start, so the first scan ran with the permission.
        shadowOf(AppHost.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Each control asks separately; the dialog's positive button opens this app's details page
        // in settings.
        for (button in listOf(R.id.iv_play, R.id.iv_next, R.id.iv_previous)) {
            click(button)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            AppHost.idle()
            val opened = shadowOf(AppHost.app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
            assertEquals("package:${AppHost.app.packageName}", opened.dataString)
        }
    }
}
