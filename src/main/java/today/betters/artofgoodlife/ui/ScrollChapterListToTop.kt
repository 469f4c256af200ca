/*
 * Suspends until the animated scroll back to item zero finishes.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollChapterListToTop(
    listState: LazyListState,
) {
    listState.animateScrollToItem(0)
}
