/*
 * Turns a horizontal swipe into a single page step through the slides. detect keeps a running
 * signed total of horizontal movement for each gesture and clears it when a new drag starts. On
 * release it compares that total against a 60 px threshold. If a neighbouring page exists, it
 * passes the target index to goToPage along with the shared page index, page count and bitmap
 * states, the playback repository, artifact and chapter.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository

@Suppress(
  "LongMethod",
  "CognitiveComplexMethod",
  "CyclomaticComplexity",
)
internal class PdfViewerDragGestures(
  private val currentPageIndex: MutableIntState,
  private val totalPages: MutableIntState,
  private val currentBitmap: MutableState<Bitmap?>,
  private val playbackRepo: PlaybackRepository,
  private val artifact: Artifact,
  private val chapter: Chapter,
) {
  /**
   * detect suspends inside detectHorizontalDragGestures while the pointer scope runs, and dragDist
   * is a local shared by the three callbacks, so each call keeps its own total.
   */
  suspend fun detect(scope: PointerInputScope) {
    var dragDist = 0f
    scope.detectHorizontalDragGestures(
      onDragStart = { dragDist = 0f },
      onDragEnd = {
        // A swipe of more than 60 px to the left goes forward, to the right goes back.
        if (dragDist < -60f &&
          currentPageIndex.intValue < totalPages.intValue - 1
        ) {
          // This branch runs only when a later page exists: with totalPages 10 and index 9 the
          // check 9 < 9 fails, so the swipe is ignored.
          goToPage(
            totalPages = totalPages,
            currentPageIndex = currentPageIndex,
            currentBitmap = currentBitmap,
            playbackRepo = playbackRepo,
            artifact = artifact,
            chapter = chapter,
            target = currentPageIndex.intValue + 1,
          )
        } else if (dragDist > 60f &&
          currentPageIndex.intValue > 0
        ) {
          // Index 0 blocks a backward swipe, and a drag of exactly 60 px in either direction
          // matches neither branch.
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
      },
      onHorizontalDrag = { _, delta -> dragDist += delta },
    )
  }
}
