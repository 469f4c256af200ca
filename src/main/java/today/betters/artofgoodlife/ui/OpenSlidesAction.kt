/*
 * Binds a chapter to the slides callback, so a row can hand out an artifact-only handler that
 * forwards both.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

internal class OpenSlidesAction(
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val chapter: Chapter
) : (Artifact) -> Unit {
    override operator fun invoke(artifact: Artifact) {
        onOpenSlides(chapter, artifact)
    }
}
