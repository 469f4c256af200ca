/*
 * Turns the last playback record into a resume action on ContinueListeningCard. On tap, the code
 * finds the chapter by number and then the artifact by id inside that chapter. It then routes to
 * the video, slide or audio callback by the artifact's type.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRecord

@Composable
internal fun LazyItemScope.ChapterListPlaybackCardItem(
    lastPlayback: PlaybackRecord,
    chapters: List<Chapter>,
    onPlayVideo: (Chapter, Artifact) -> Unit,
    onOpenSlides: (Chapter, Artifact) -> Unit,
    onPlayAudio: (Chapter, Artifact) -> Unit,
) {
    ContinueListeningCard(
        record = lastPlayback,
        onContinue = {
            chapters.firstOrNull { chapter -> chapter.chapterNumber == lastPlayback.chapterNumber }
                ?.let { chapter ->
                    chapter.artifacts.firstOrNull { artifact -> artifact.id == lastPlayback.artifactId }
                        ?.let { artifact ->
                            when (artifact.type) {
                                "VIDEO" -> onPlayVideo(chapter, artifact)
                                "SLIDE_DECK" -> onOpenSlides(chapter, artifact)
                                else -> onPlayAudio(chapter, artifact)
                            }
                        }
                }
        },
    )
}
