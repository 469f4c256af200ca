/*
 * Binds a sync callback to one chapter; invoking it passes the whole Chapter along.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class SyncChapterAction(
    private val onSyncChapter: (Chapter) -> Unit,
    private val chapter: Chapter,
) : () -> Unit {
    override fun invoke() {
        onSyncChapter(chapter)
    }
}
