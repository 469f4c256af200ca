/*
 * Checks the chapter list on MainActivity: search, the part and content filters, pinning, marking
 * chapters done and meditated, and hiding completed chapters. It also checks that these survive
 * the activity being recreated. shownChapters is the common check: it reads which titles are on
 * screen and turns them into chapter numbers, so each step is asserted as a list such as [1, 2, 3,
 * 5].
 */
package today.betters.artofgoodlife

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Search, filters and progress marks on the running chapter list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h3000dp")
class ChapterListTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()
    /**
     * In chapter order, so index + 1 is the chapter number that shownChapters reports.
     */
    private val titles = listOf(
        "A Preacher, a Prosecutor, a Politician, and a Scientist Walk into Your Mind",
        "The Armchair Quarterback and the Impostor",
        "The Joy of Being Wrong",
        "The Good Fight Club",
        "Bad Blood on the Diamond",
    )

    @After fun stop() = standIn.close()

    private fun shownChapters(): List<Int> {
        // Lets recomposition after the last click finish before nodes are read.
        compose.waitForIdle()
        return titles.indices.filter { compose.onAllNodesWithText(titles[it]).fetchSemanticsNodes().isNotEmpty() }.map { it + 1 }
    }

    /**
     * Takes the first match, since a label may appear more than once on screen.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    /**
     * Top edge in root coordinates; a smaller value is higher on screen.
     */
    private fun top(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top

    @Test fun searchFiltersAndMarks() {
        standIn.bindMediaService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf(1, 2, 3, 4, 5), shownChapters())

        // The search field is found by its placeholder, which shows the chapter count.
        compose.onNodeWithText("5 chapters…").performTextInput("joy")
        assertEquals(listOf(3), shownChapters())
        click("✕")
        assertEquals(listOf(1, 2, 3, 4, 5), shownChapters())

        click("Part 2: Interpersonal Rethinking")
        assertEquals(listOf(4), shownChapters())
        click("🧘 Meditations")
        // Each chip replaces the previous filter rather than narrowing it: Meditations after Part
        // 2 shows chapters outside Part 2.
        assertEquals(listOf(1, 2, 3, 5), shownChapters())
        click("📊 Slides")
        assertEquals(listOf(1, 2, 4, 5), shownChapters())
        click("All")

        // Pinning chapter 5 puts it first and offers the jump button and the Pinned chip.
        compose.onAllNodesWithContentDescription("Pin chapter")[4].performClick()
        compose.onNodeWithText("Pinned #5", useUnmergedTree = true).assertExists()
        assertTrue(top(titles[4]) < top(titles[0]))
        click("🔖 Pinned (#5)")
        assertEquals(listOf(5), shownChapters())
        click("All")

        // With chapter 5 pinned first, the second Mark Done belongs to chapter 1. That is why
        // hiding completed chapters below leaves [2, 3, 4, 5].
        compose.onAllNodesWithText("Mark Done")[1].performClick()
        compose.onNodeWithText("1/5 studied", substring = true).assertExists()
        compose.onAllNodesWithText("Meditate")[0].assertExists()
        compose.onAllNodesWithText("🧘")[0].performClick()
        compose.onNodeWithText("Meditated").assertExists()
        click("Hide completed chapters")
        assertEquals(listOf(2, 3, 4, 5), shownChapters())

        // Recreating keeps the done, meditated and hide settings, and the toggle's label now
        // counts the one hidden chapter.
        activity.recreate()
        compose.onNodeWithText("Hide completed (1 hidden)").assertExists()
        assertEquals(listOf(2, 3, 4, 5), shownChapters())
        compose.onNodeWithText("Meditated").assertExists()
    }
}
