/*
 * Binds a bookmark-toggle callback to one chapter, so invoking it passes that chapter's number.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ToggleBookmarkedAction(
    private val onToggleBookmarked: (Int) -> Unit,
    private val chapter: Chapter,
) : () -> Unit {
    override fun invoke() {
        onToggleBookmarked(chapter.chapterNumber)
    }
}
