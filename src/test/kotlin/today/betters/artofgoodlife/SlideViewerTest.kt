/*
 * Drives the slide viewer from MainActivity against a small PDF served by StandIn. PdfRenderer is
 * replaced by ShadowPdfRenderer and ShadowPdfPage, so the page count comes from the file and pages
 * render blank. pdf() writes just what that needs: the /Count the shadow reads, and padding past
 * the size check. The test pages with buttons and D-pad keys, then checks the stored slide
 * position and the clipboard URI of a copied slide. It also checks that the page survives
 * recreation and is offered again from the home screen.
 */
package today.betters.artofgoodlife

import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** "Slide Deck" downloads the PDF from the stand-in, pages through it, remembers the page and copies a slide. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1400dp-h3000dp", shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class SlideViewerTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()
    private val app = ApplicationProvider.getApplicationContext<GoodLifeApp>()

    @After fun stop() = standIn.close()

    /** A PDF of [pages] blank pages, padded past the 1 KB the viewer expects of a real file. */
    private fun pdf(pages: Int): ByteArray {
        // Object 1 is the catalog and object 2 the page tree, so page objects start at 3: pdf(3)
        // lists Kids [3 0 R 4 0 R 5 0 R] with /Count 3.
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${(0 until pages).joinToString(" ") { "${3 + it} 0 R" }}] /Count $pages >>")
        repeat(pages) { objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 320 240] >>" }
        // The 1200 x's push the file past 1024 bytes, which the check on the cached copy below
        // relies on.
        val out = StringBuilder("%PDF-1.4\n%" + "x".repeat(1200) + "\n")
        // Each object's start offset is taken before it is appended; all text is ASCII, so string
        // length equals byte offset.
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        // The xref covers object 0, always free, plus one entry per object, so pdf(3) has 6
        // entries.
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        // Each entry is a 10-digit offset, generation 00000 and n, making the fixed 20 bytes per
        // line.
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        // startxref holds the offset where the xref table begins.
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray()
    }

    private fun waitForText(text: String) = compose.waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun opensPagesRemembersAndCopies() {
        standIn.serve("media/think-again/chapter_2/ch2_slides.pdf", pdf(3))
        standIn.bindMediaService()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Index 1 opens chapter 2's deck.
        compose.onAllNodesWithText("Slide Deck")[1].performClick()
        waitForText("Slide 1 / 3")
        // The viewer first copies the PDF into slides_cache, under a name built from the chapter
        // and the file name.
        assertTrue(File(app.filesDir, "slides_cache/temp_slide_2_ch2_slides.pdf").length() > 1024)

        compose.onNodeWithContentDescription("Next slide").performClick()
        waitForText("Slide 2 / 3")
        main.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        waitForText("Slide 3 / 3")
        // At the last slide another right press does nothing, which is why Previous then lands on
        // slide 2.
        main.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        compose.onNodeWithContentDescription("Previous slide").performClick()
        waitForText("Slide 2 / 3")
        // The stored position is zero-based: slide 2 is saved as 1.
        assertEquals(1, app.playbackRepository.getSlidePosition("ch2_slides"))

        compose.onNodeWithContentDescription("Copy Slide").performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied slide is a JPEG shared through the FileProvider, named with the chapter and
        // the one-based slide number.
        assertEquals("content://today.betters.thinkagain.fileprovider/slides/slide_ch2_2.jpg", clip.getItemAt(0).uri.toString())

        // Recreating the activity reopens the viewer on the same slide.
        main.recreate()
        waitForText("Slide 2 / 3")
        main.get().onBackPressedDispatcher.onBackPressed()
        // Back closes the viewer. Home then offers a resume card at page 2 of 3, and opening the
        // deck again resumes there.
        waitForText("Resume Slides: Chapter 2")
        compose.onNodeWithText("Page 2 / 3").assertExists()
        compose.onAllNodesWithText("Slide Deck")[1].performClick()
        waitForText("Slide 2 / 3")
    }
}
