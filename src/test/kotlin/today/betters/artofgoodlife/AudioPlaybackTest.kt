/*
 * Drives MainActivity and GoodLifeMediaService together under Robolectric, with media files and
 * settings supplied by a per-test StandIn server. Each test sets up in a fixed order. Files are
 * served and playback settings written first, then bindMediaService registers the service for
 * binding, and only then is the activity built, so its controller connects with that state already
 * in place. The first test clicks through the UI and checks the controller's queue, start position
 * and the values stored in playbackRepository. The second connects a MediaBrowser straight to the
 * service and walks the library tree and search. All polling goes through waitFor, which advances
 * the main looper between checks.
 */
package today.betters.artofgoodlife

import android.content.ComponentName
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.google.common.util.concurrent.ListenableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.playback.GoodLifeMediaService

/** Audio through MainActivity's controller and the media session, and browsing as a car host. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h3000dp")
class AudioPlaybackTest {
    /**
     * The empty rule launches nothing; activities come from Robolectric.buildActivity, and the
     * rule is only used to find nodes and wait on them.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * JUnit makes a new instance per test, so each test gets its own server process, folder and
     * port, and server_url and the passcode are written before any activity exists.
     */
    private val standIn = StandIn()
    private val app = ApplicationProvider.getApplicationContext<GoodLifeApp>()

    @After fun stop() = standIn.close()

    /**
     * Media ids in playlist order, so a whole queue can be compared with one assertEquals.
     */
    private fun Player.queue() = (0 until mediaItemCount).map { getMediaItemAt(it).mediaId }

    /**
     * Polls isDone through waitFor, which runs the main looper between checks, so the later get()
     * returns at once instead of blocking.
     */
    private fun <T> ListenableFuture<T>.await(): T {
        compose.waitFor { isDone }
        return get()
    }

    /** [seconds] of 8 kHz mono 16-bit silence as a WAV file. */
    private fun silentWav(seconds: Int): ByteArray {
        // Sample bytes are 8000 samples a second times 2 bytes; 300 seconds gives 4,800,000 bytes,
        // and with the 44-byte header the buffer is 4,800,044.
        val data = 8000 * 2 * seconds
        return java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size counts everything after its own first 8 bytes: the 36 remaining header
            // bytes plus the data. The fmt chunk that follows is 16 bytes long.
            put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            // PCM, one channel, 8000 Hz, a byte rate of 16000 (8000 × 2), 2 bytes per frame and 16
            // bits per sample, matching the size computed above.
            putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            // ByteBuffer.allocate zero-fills, so everything after this chunk header is silent
            // samples.
            put("data".toByteArray()).putInt(data)
        }.array()
    }

    @Test fun debatePlaysTheModesQueueFromTheSavedPosition() {
        standIn.serveAllMedia(app)
        // Replaces the served debate file with 300 seconds of audio, so the track is long enough
        // for the 42 s start and the 61 s seek below.
        standIn.serve("media/think-again/chapter_2/ch2_debate.mp3", silentWav(300))
        app.playbackRepository.setAutoPlayQueueMode(AutoPlayQueueMode.CHAPTER_THEN_NEXT)
        // The 42,000 ms saved for ch2_debate is where playback is expected to resume.
        app.playbackRepository.savePosition("ch2_debate", 2, "Ch 2", "AUDIO", 42_000, 0)
        standIn.bindMediaService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The controller connects asynchronously; until then mediaControllerState holds null.
        compose.waitFor { activity.mediaControllerState.value != null }
        val controller = activity.mediaControllerState.value!!

        // Robolectric's AudioTrack counts each frame as played as soon as it is written, so playback
        // races ahead as fast as it decodes. The position it starts playing from is checked instead.
        var startedAt: Long? = null
        controller.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                // Only the first position seen while playing is kept, so racing ahead afterwards
                // does not change it.
                if (startedAt == null && player.isPlaying) startedAt = player.currentPosition
            }
        })
        // The second "Debate" node is chapter 2's, as the media id checked below confirms.
        compose.onAllNodesWithText("Debate")[1].performClick()
        compose.onNodeWithText("Audio Debate").assertExists()
        // 11 is the length of the CHAPTER_THEN_NEXT queue here; both the queue and the first
        // playing position must be in place before the checks.
        compose.waitFor { controller.mediaItemCount == 11 && startedAt != null }
        assertEquals("ch2_debate", controller.currentMediaItem!!.mediaId)
        // Two seconds of slack over the saved 42,000 ms allows for audio already played by the
        // time the first isPlaying event is handled.
        assertTrue("started at $startedAt", startedAt!! in 42_000..44_000)

        // The chip shows the current mode. One click moves it from CHAPTER_THEN_NEXT to
        // SINGLE_TRACK, and the queue shrinks to the playing item.
        compose.onNodeWithText("CHAPTER_THEN_NEXT", substring = true).performClick()
        assertEquals(AutoPlayQueueMode.SINGLE_TRACK, app.playbackRepository.getAutoPlayQueueMode())
        compose.waitFor { controller.queue() == listOf("ch2_debate") }

        compose.onNodeWithText("Boost 1.0x").performClick()
        // One click steps the boost from 1.0x to 1.5x.
        compose.waitFor { app.playbackRepository.getVolumeBoost() == 1.5f }

        controller.seekTo(61_000)
        controller.pause()
        // Pausing leads to the position being saved. The check is at least 61,000 rather than
        // exactly, since playback may move past the seek point before the pause lands.
        compose.waitFor { app.playbackRepository.getPosition("ch2_debate") >= 61_000 }
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Resume Chapter 2").assertExists()

        compose.onNodeWithText("🚗 Auto").performClick()
        compose.onNodeWithText("Same Type Next").performClick()
        assertEquals(AutoPlayQueueMode.SAME_TYPE_ACROSS, app.playbackRepository.getAutoPlayQueueMode())
        // SAME_TYPE_ACROSS queues every chapter's debate in chapter order, here all five.
        compose.waitFor { controller.queue() == listOf("ch1_debate", "ch2_debate", "ch3_debate", "ch4_debate", "ch5_debate") }
        compose.onNodeWithText("Hide completed chapters in Car").performClick()
        // The setting starts on, so one click stores false.
        assertFalse(app.playbackRepository.getAutoHideCompleted())
    }

    /**
     * No activity is built: bindMediaService alone lets the session token reach the service.
     */
    @Test fun carHostBrowsesFoldersChaptersAndSearch() {
        standIn.bindMediaService()
        val token = SessionToken(app, ComponentName(app, GoodLifeMediaService::class.java))
        val browser = MediaBrowser.Builder(app, token).buildAsync().await()
        // The root id is read from getLibraryRoot rather than assumed, then used to list the first
        // level.
        val root = browser.getLibraryRoot(null).await().value!!.mediaId
        // Page 0 with size 20 holds all six top folders, so the assert sees the full list in
        // order.
        val folders = browser.getChildren(root, 0, 20, null).await().value!!.map { it.mediaMetadata.title.toString() }
        assertEquals(listOf("▶ Current", "📚 Chapters", "🧠 Deep Dives", "🎙️ Debates", "🧘 Meditations", "🎬 Video Explainers"), folders)
        val chapterFolders = browser.getChildren(GoodLifeMediaService.ALL_CHAPTERS_ID, 0, 20, null).await().value!!
        // Chapter folders use ids of the form [CHAPTER_N]; index 2 is chapter 3.
        assertEquals("[CHAPTER_3]", chapterFolders[2].mediaId)
        // A chapter folder lists only its three audio items, while the video is still reachable by
        // id through getItem below.
        assertEquals(listOf("ch3_deep_dive", "ch3_debate", "ch3_meditation"),
            browser.getChildren("[CHAPTER_3]", 0, 20, null).await().value!!.map { it.mediaId })
        assertEquals("Ch 4: The Good Fight Club (Video Explainer)", browser.getItem("ch4_video").await().value!!.mediaMetadata.title)

        // search only starts the query. Its results are read with getSearchResult using the same
        // query string, and come back in the same order as chapter 3's folder.
        browser.search("joy", null).await()
        assertEquals(listOf("ch3_deep_dive", "ch3_debate", "ch3_meditation"),
            browser.getSearchResult("joy", 0, 20, null).await().value!!.map { it.mediaId })
        // Releases the browser's connection before @After destroys the service.
        browser.release()
    }
}
