/*
 * Binds a cancel-sync callback to one chapter, so invoking it passes that chapter's number.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class CancelChapterSyncAction(
    private val onCancelChapterSync: (Int) -> Unit,
    private val chapter: Chapter,
) : () -> Unit {
    override fun invoke() {
        onCancelChapterSync(chapter.chapterNumber)
    }
}
