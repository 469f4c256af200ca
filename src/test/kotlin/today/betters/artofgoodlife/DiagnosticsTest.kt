/*
 * Opens the diagnostics sheet on MainActivity and waits for the log line of the progress pull made
 * against the StandIn server at start-up. It then checks that Close returns to the main screen and
 * that the sheet's Changelog entry opens the updates screen.
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The diagnostics sheet lists what the app logged and leads to the changelog. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()

    @After fun stop() = standIn.close()

    @Test fun listsLogEntriesAndOpensChangelog() {
        standIn.bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithContentDescription("Diagnostics").performClick()
        // The line may appear only after the sheet is open, so this polls for up to 10 s. The
        // match is on a substring because the shown line holds more than this text.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("I/PROGRESS_SYNC: Pull successful", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Diagnostic Logs").assertDoesNotExist()
        compose.onNodeWithText("Think Again").assertExists()

        compose.onNodeWithContentDescription("Diagnostics").performClick()
        compose.onNodeWithText("Changelog").performClick()
        compose.onNodeWithText("Think Again Updates").assertExists()
    }
}
