/*
 * Binds a delete-media callback to one chapter, so invoking it passes the whole Chapter.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class DeleteChapterMediaAction(
    private val onDeleteChapterMedia: (Chapter) -> Unit,
    private val chapter: Chapter,
) : () -> Unit {
    override fun invoke() {
        onDeleteChapterMedia(chapter)
    }
}
