/*
 * Binds a chapter to the audio callback, so a row can hand out an artifact-only handler that
 * forwards both.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter

internal class PlayAudioAction(
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
    private val chapter: Chapter
) : (Artifact) -> Unit {
    override operator fun invoke(artifact: Artifact) {
        onPlayAudio(chapter, artifact)
    }
}
