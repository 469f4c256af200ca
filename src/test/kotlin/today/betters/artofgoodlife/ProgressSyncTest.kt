/*
 * Runs progress sync between the app and the StandIn server. remoteState reads or writes the
 * server's stored JSON for the passcode directly, so the test can seed state before launch and
 * watch what the app pushes. The seeded state must show after the start-up pull, and toggles in
 * the list and in the audio player sheet must be pushed. The Sync button must report the merged
 * totals, and a wrong passcode must make sync fail.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Progress pulled from the stand-in at start, pushed back after a toggle, and synced by hand. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h3000dp")
class ProgressSyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()

    @After fun stop() = standIn.close()

    /**
     * With a body it POSTs and replaces the stored state, getting {"ok":true} back; without one it
     * GETs the current state, which is {} before any push.
     */
    private fun remoteState(body: String? = null): String {
        val conn = URL("${standIn.url}/api/sync?code=${StandIn.PASSCODE}").openConnection() as HttpURLConnection
        if (body != null) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        return conn.inputStream.use { it.readBytes().decodeToString() }
    }

    @Test fun pullsMergesAndPushes() {
        // Seeded before the activity starts, so the first pull brings chapter 2 done, meditation 1
        // done and chapter 3 as focus. These show below as 1/5 studied, Pinned #3 and Meditated.
        remoteState("""{"completed_chapters":{"2":true},"completed_meditations":{"1":true},"focus_chapter":"3",
            "hide_completed":false,"replace":true,"timestamp":${System.currentTimeMillis()}}""")
        standIn.bindMediaService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("1/5 studied", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Pinned #3", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Meditated").assertExists()

        compose.onAllNodesWithText("Mark Done")[2].performClick()
        // Polls the server, not the UI, until the pushed state carries chapter 4 as completed.
        compose.waitUntil(10_000) { remoteState().contains("\"4\":true") }

        // A meditation marked done in the audio player sheet is pushed too.
        compose.waitFor { activity.mediaControllerState.value != null }
        compose.onAllNodesWithText("Meditate")[0].performClick()
        compose.onNodeWithText("Mark meditation completed").performClick()
        // Two entries: meditation 1 from the seed and the one just marked.
        compose.waitUntil(10_000) { JSONObject(remoteState()).getJSONObject("completed_meditations").length() == 2 }
        compose.onNodeWithContentDescription("Close").performClick()

        compose.onNodeWithText("☁️ Sync").performClick()
        // Both counts are 2: chapters 2 and 4, and the two meditations.
        compose.waitForToast("Progress synced! 2 lessons & 2 meditations completed.")

        // commit writes synchronously, so the next sync uses the wrong passcode; the server
        // answers 401 and the app shows the failure toast.
        StandIn.prefs().edit().putString("sync_passcode", "wrong").commit()
        compose.onNodeWithText("☁️ Sync").performClick()
        compose.waitForToast("Sync failed. Check connection.")
    }
}
