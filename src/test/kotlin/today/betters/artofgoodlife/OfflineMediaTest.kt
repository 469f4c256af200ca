/*
 * Downloads media from the StandIn server through MediaSyncManager, and checks both the files on
 * disk and the downloadedChapters set, which each step waits on. One test syncs a single chapter
 * and then a whole part, and deletes both again. The other removes one file from the server to get
 * a failed download, then shows that marking a downloaded chapter done removes its media.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Chapter and part downloads from the stand-in, their removal, and a failed download. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h3000dp")
class OfflineMediaTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()
    private val app = ApplicationProvider.getApplicationContext<GoodLifeApp>()

    @After fun stop() = standIn.close()

    /**
     * Compares the whole set, so calling it with no chapters waits until every download is gone,
     * for at most 10 s.
     */
    private fun waitForDownloaded(vararg chapters: Int) = compose.waitUntil(10_000) {
        app.mediaSyncManager.downloadedChapters.value == chapters.toSet()
    }

    @Test fun downloadsAndRemovesChapterAndPartMedia() {
        standIn.serveAllMedia(app)
        standIn.bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // Index 1 is chapter 2's sync button.
        compose.onAllNodesWithContentDescription("Sync this chapter's media")[1].performClick()
        waitForDownloaded(2)
        // Downloads land under the app's external "media" folder, in the same book and chapter
        // path the server uses, one file per artifact.
        val storage = app.getExternalFilesDir("media")!!
        assertEquals(listOf("ch2_debate.mp3", "ch2_deep_dive.mp3", "ch2_meditation.mp3", "ch2_slides.pdf", "ch2_video.mp4"),
            File(storage, "think-again/chapter_2").list()!!.sorted())
        compose.onNodeWithText("💾 1 offline", substring = true).assertExists()
        compose.onNodeWithText("💾 Delete").performClick()
        waitForDownloaded()

        compose.onNodeWithContentDescription("Offline downloads").performClick()
        // The first Download in the offline sheet fetches a whole part, here chapters 1 to 3.
        compose.onAllNodesWithText("Download")[0].performClick()
        waitForDownloaded(1, 2, 3)
        compose.onNodeWithText("Device storage: 1.3 MB • 3 of 5 chapters offline").assertExists()
        compose.onNodeWithText("3 of 3 chapters offline").assertExists()
        compose.onAllNodesWithText("Delete")[0].performClick()
        waitForDownloaded()
    }

    @Test fun missingFileFailsAndDoneRemovesMedia() {
        standIn.serveAllMedia(app)
        // With chapter 4's video gone the server answers 404 for it, so that chapter's sync fails
        // and reports through a toast.
        File(standIn.root, "media/think-again/chapter_4/ch4_video.mp4").delete()
        standIn.bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java).setup()

        compose.onAllNodesWithContentDescription("Sync this chapter's media")[3].performClick()
        compose.waitForToast("Download failed for Ch 4. Check Diagnostics.")

        compose.onAllNodesWithContentDescription("Sync this chapter's media")[0].performClick()
        waitForDownloaded(1)
        // Chapter 1 has just been downloaded; marking it done deletes its media and leaves the set
        // empty.
        compose.onAllNodesWithText("Mark Done")[0].performClick()
        compose.waitForToast("Chapter 1 Done • Offline media removed")
        assertEquals(emptySet<Int>(), app.mediaSyncManager.downloadedChapters.value)
    }
}
