/*
 * Binds a chapter to the video callback, so a row can hand out an artifact-only handler that
 * forwards both.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

internal class PlayVideoAction(
    private val onPlayVideo: (Chapter, Artifact) -> Unit,
    private val chapter: Chapter
) : (Artifact) -> Unit {
    override operator fun invoke(artifact: Artifact) {
        onPlayVideo(chapter, artifact)
    }
}
