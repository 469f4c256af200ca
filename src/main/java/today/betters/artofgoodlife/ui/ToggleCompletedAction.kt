/*
 * Tap handler that reports only the bound chapter's number to the completion toggle callback.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ToggleCompletedAction(
    private val onToggleCompleted: (Int) -> Unit,
    private val chapter: Chapter
) : () -> Unit {
    override operator fun invoke() {
        onToggleCompleted(chapter.chapterNumber)
    }
}
