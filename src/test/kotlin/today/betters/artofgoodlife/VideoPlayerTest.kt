/*
 * Opens the video explainer from MainActivity and follows the intent into VideoPlayerActivity.
 * Robolectric records the start instead of launching it, so the test builds the video activity
 * itself from the same intent. It seeks, then runs the activity through pause, stop and destroy so
 * that the position is saved. The saved position must then show on MainActivity's resume card and
 * be where a second VideoPlayerActivity starts.
 */
package today.betters.artofgoodlife

import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import today.betters.artofgoodlife.ui.VideoPlayerActivity

/** "Video Explainer" opens the video screen on the resolved URL; leaving it stores the position for resuming. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h3000dp")
class VideoPlayerTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()
    private val app = ApplicationProvider.getApplicationContext<GoodLifeApp>()

    @After fun stop() = standIn.close()

    @Test fun playsFromTheStandInAndResumes() {
        standIn.serveAllMedia(app)
        standIn.bindMediaService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first match is chapter 1's button.
        compose.onAllNodesWithText("Video Explainer")[0].performClick()

        // nextStartedActivity takes the intent recorded by startActivity.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        // The URL is the server_url that StandIn wrote plus the media path of chapter 1's video.
        assertEquals("${standIn.url}/media/think-again/chapter_1/ch1_video.mp4", intent.getStringExtra("video_url"))

        val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val content = video.get().findViewById<android.view.ViewGroup>(android.R.id.content)
        // The content view is a LinearLayout whose first child is the title.
        val title = (content!!.getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        assertEquals("Chapter 1: A Preacher, a Prosecutor, a Politician, and a Scientist Walk into Your Mind (Video Explainer)", title.text)
        video.get().player.seekTo(95_000)
        // Leaving through the normal lifecycle is what stores the position.
        video.pause().stop().destroy()

        assertEquals(95_000, app.playbackRepository.getPosition("ch1_video"))
        compose.onNodeWithText("Resume Video: Chapter 1").assertExists()
        // 95,000 ms is 1:35, the time the resume card shows.
        compose.onNodeWithText("1:35").assertExists()

        val reopened = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        // A fresh activity for the same item starts at the stored 95,000 ms.
        assertEquals(95_000, reopened.get().player.currentPosition)
    }
}
