/*
 * Turns taps on the slide into page steps. detect waits for taps in the pointer scope and reads
 * the scope's width at each tap, so the tap zones follow the current layout size. A tap in the
 * left zone steps back and one in the right zone steps forward. Each step goes through goToPage
 * with the shared page index, count and bitmap states plus the repository, artifact and chapter,
 * while the middle 40% does nothing. Bounds checks keep every target within 0 to totalPages minus
 * 1.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository

@Suppress(
  "CyclomaticComplexity",
  "CognitiveComplexMethod",
  "LongMethod",
)
internal class PdfViewerTapGestures(
  private val currentPageIndex: MutableIntState,
  private val totalPages: MutableIntState,
  private val currentBitmap: MutableState<Bitmap?>,
  private val playbackRepo: PlaybackRepository,
  private val artifact: Artifact,
  private val chapter: Chapter,
) {
  /**
   * detect suspends inside detectTapGestures for as long as the pointer scope is active.
   */
  suspend fun detect(scope: PointerInputScope) {
    scope.detectTapGestures(
      onTap = { offset ->
        val width = scope.size.width
        // Left 30% of the width goes back, right 30% goes forward.
        when {
          // At width 1000, a tap at x 250 is below 300 and goes back, x 750 is above 700 and goes
          // forward, and x 500 or exactly 300 or 700 matches no branch.
          offset.x < width * 0.3f -> {
            // On the first page a back tap is ignored rather than wrapping to the end.
            if (currentPageIndex.intValue > 0) {
              goToPage(
                totalPages = totalPages,
                currentPageIndex = currentPageIndex,
                currentBitmap = currentBitmap,
                playbackRepo = playbackRepo,
                artifact = artifact,
                chapter = chapter,
                target = currentPageIndex.intValue - 1,
              )
            }
          }
          offset.x > width * 0.7f -> {
            // With totalPages 0, before anything loads, the check becomes 0 < -1, so forward taps
            // do nothing.
            if (currentPageIndex.intValue < totalPages.intValue - 1) {
              goToPage(
                totalPages = totalPages,
                currentPageIndex = currentPageIndex,
                currentBitmap = currentBitmap,
                playbackRepo = playbackRepo,
                artifact = artifact,
                chapter = chapter,
                target = currentPageIndex.intValue + 1,
              )
            }
          }
        }
      },
    )
  }
}
