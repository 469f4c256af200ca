/*
 * handleKeyEvent maps a recognised key to a step of -1, 0 or +1. It then calls onClose for 0, or
 * passes the clamped next page to its goToPage callback. The top-level goToPage handles the state
 * side: it clamps again, updates the page index and saves the page through PlaybackRepository.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository

/**
 * Hardware keys of the slide viewer: arrows, page keys, DPAD and L1/R1 page; Space goes forward
 * and Shift+Space back; Escape closes. A handled key is consumed on both press and release, and
 * acts on the press only.
 */
internal object SlideKeyboardNavigator {
    fun handleKeyEvent(
        event: KeyEvent,
        currentPage: Int,
        totalPages: Int,
        goToPage: (Int) -> Unit,
        onClose: () -> Unit,
    ): Boolean {
        val step = when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_BUTTON_R1 -> 1
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_BUTTON_L1 -> -1
            KeyEvent.KEYCODE_SPACE -> if (event.isShiftPressed) -1 else 1
            KeyEvent.KEYCODE_ESCAPE -> 0
            else -> return false
        }
        // Release and other non-press actions of a recognised key return true here, before any
        // step is taken.
        if (event.action != KeyEvent.ACTION_DOWN) return true
        // The upper bound is totalPages - 1 but never below 0, so on page 9 of 10 a +1 step gives
        // 10 and is held at 9, and an empty deck always goes to 0.
        if (step == 0) onClose() else goToPage((currentPage + step).coerceIn(0, (totalPages - 1).coerceAtLeast(0)))
        return true
    }
}

/**
 * Moves the slide viewer to [target], clamped to the deck, and saves the page for resuming.
 */
internal fun goToPage(
    totalPages: MutableIntState,
    currentPageIndex: MutableIntState,
    currentBitmap: MutableState<Bitmap?>,
    playbackRepo: PlaybackRepository,
    artifact: Artifact,
    chapter: Chapter,
    target: Int,
) {
    val safeIndex = target.coerceIn(0, (totalPages.intValue - 1).coerceAtLeast(0))
    // Nothing is written or saved when the page is unchanged, unless no bitmap is shown yet; in
    // that case the same index is stored and saved again.
    if (safeIndex != currentPageIndex.intValue || currentBitmap.value == null) {
        currentPageIndex.intValue = safeIndex
        playbackRepo.saveSlidePosition(
            artifact.id,
            chapter.chapterNumber,
            "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})",
            safeIndex,
            totalPages.intValue,
        )
    }
}
