/*
 * Binds a meditation-toggle callback to one chapter, so invoking it passes only that chapter's
 * number.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ToggleMeditationCompletedAction(
    private val onToggleMeditationCompleted: (Int) -> Unit,
    private val chapter: Chapter,
) : () -> Unit {
    override fun invoke() {
        onToggleMeditationCompleted(chapter.chapterNumber)
    }
}
