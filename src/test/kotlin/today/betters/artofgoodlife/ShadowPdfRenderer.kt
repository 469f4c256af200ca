/*
 * Replaces PdfRenderer and its Page under Robolectric for tests that list these classes in their
 * shadows. The constructor reads the whole file and takes the page count from the first "/Count N"
 * in it. Every page opened is 320x240, and its render leaves the bitmap untouched.
 */
package today.betters.artofgoodlife

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Stand-in for the PDF renderer, whose native side Robolectric lacks on SDK 35: it counts the
 * pages of the document and hands out blank 320x240 pages.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    private var pages = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().decodeToString()
        // A file with no "/Count" entry throws here, so a test PDF must carry one, as
        // SlideViewerTest's pdf() does.
        pages = Regex("/Count (\\d+)").find(text)!!.groupValues[1].toInt()
    }

    @Implementation fun getPageCount(): Int = pages

    /**
     * The index is not used; Shadow.newInstanceOf builds a Page without its real constructor, so
     * ShadowPdfPage backs it.
     */
    @Implementation fun openPage(index: Int): PdfRenderer.Page = Shadow.newInstanceOf(PdfRenderer.Page::class.java)

    @Implementation fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    @Implementation fun getWidth(): Int = 320

    @Implementation fun getHeight(): Int = 240

    @Implementation fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {}

    @Implementation fun close() {}
}
