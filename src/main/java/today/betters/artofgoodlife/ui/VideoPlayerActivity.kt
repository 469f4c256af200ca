/*
 * VideoPlayerActivity reads its extras once in onCreate. It builds a single ExoPlayer that starts
 * at the saved position and hosts it in a PlayerView under a title line. Positions go back to
 * PlaybackRepository by two paths, the player listener when playback stops and onPause. The player
 * is released only in onDestroy.
 */
package today.betters.artofgoodlife.ui

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import today.betters.artofgoodlife.GoodLifeApp

/**
 * Plays one video explainer from the resolved video_url, resuming at the position saved for
 * artifact_id and saving it (as "VIDEO") whenever playback pauses or the screen is left.
 */
class VideoPlayerActivity : Activity() {
    /**
     * Created in onCreate and readable from the rest of the module, but only this class can assign
     * it.
     */
    internal lateinit var player: ExoPlayer
        private set
    private lateinit var artifactId: String
    private var chapterNumber = 0
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to an empty string or chapter 0, so the activity still starts
        // and saves under those values.
        artifactId = intent.getStringExtra("artifact_id") ?: ""
        chapterNumber = intent.getIntExtra("chapter_number", 0)
        title = intent.getStringExtra("title") ?: ""
        val repository = (application as GoodLifeApp).playbackRepository

        player = ExoPlayer.Builder(this).build().apply {
            // The second argument is the start position in milliseconds, taken from the position
            // saved for artifactId.
            setMediaItem(MediaItem.fromUri(intent.getStringExtra("video_url") ?: ""), repository.getPosition(artifactId))
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    // Any change to not playing triggers a save, including a pause or the end of
                    // the video.
                    if (!isPlaying) savePosition()
                }
            })
            prepare()
            playWhenReady = true
        }
        val titleView = TextView(this).apply {
            text = title
            setPadding(32, 32, 32, 32)
        }
        val playerView = PlayerView(this).apply { player = this@VideoPlayerActivity.player }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            // Height 0 with weight 1 lets the player fill all the vertical space left under the
            // title.
            addView(playerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }

    private fun savePosition() {
        // While the duration is unknown the player reports C.TIME_UNSET, and 0 is saved in its
        // place.
        val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        (application as GoodLifeApp).playbackRepository
            .savePosition(artifactId, chapterNumber, title, "VIDEO", player.currentPosition, duration)
    }

    override fun onPause() {
        super.onPause()
        player.pause()
        // The explicit save also covers a player that was already stopped, when the listener would
        // not fire again.
        savePosition()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
