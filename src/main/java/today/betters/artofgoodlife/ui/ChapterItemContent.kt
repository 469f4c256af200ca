/*
 * Renders one row of a lazy chapter list by looking up the chapter at the given index and handing
 * it to ChapterCard. Its flags come from shared sets, a map and a single bookmark number, all
 * keyed by chapter number. Each callback from the screen takes a chapter or its number, and here
 * it is bound to this row's chapter. The card's handlers then need only an artifact or nothing.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress

internal class ChapterItemContent(
    private val items: List<Chapter>,
    private val completedChapters: Set<Int>,
    private val bookmarkedChapter: Int?,
    private val completedMeditations: Set<Int>,
    private val downloadedChapters: Set<Int>,
    private val chapterSyncStates: Map<Int, ChapterSyncProgress>,
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
    private val onPlayVideo: (Chapter, Artifact) -> Unit,
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val onToggleCompleted: (Int) -> Unit,
    private val onToggleMeditationCompleted: (Int) -> Unit,
    private val onToggleBookmarked: (Int) -> Unit,
    private val onSyncChapter: (Chapter) -> Unit,
    private val onCancelChapterSync: (Int) -> Unit,
    private val onDeleteChapterMedia: (Chapter) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items makes this throw IndexOutOfBoundsException, so the item count
        // given to the list has to match items.size.
        val chapter = items[index]
        ChapterCard(
            chapter = chapter,
            isCompleted = chapter.chapterNumber in completedChapters,
            isBookmarked = bookmarkedChapter != null && chapter.chapterNumber == bookmarkedChapter,
            isMeditationCompleted = chapter.chapterNumber in completedMeditations,
            isDownloaded = chapter.chapterNumber in downloadedChapters,
            progress = chapterSyncStates[chapter.chapterNumber],
            onPlayAudio = { artifact ->
                onPlayAudio(chapter, artifact)
            },
            onPlayVideo = { artifact ->
                onPlayVideo(chapter, artifact)
            },
            onOpenSlides = { artifact ->
                onOpenSlides(chapter, artifact)
            },
            onToggleCompleted = { onToggleCompleted(chapter.chapterNumber) },
            onToggleMeditationCompleted = ToggleMeditationCompletedAction(onToggleMeditationCompleted, chapter),
            onToggleBookmarked = ToggleBookmarkedAction(onToggleBookmarked, chapter),
            onSyncChapter = SyncChapterAction(onSyncChapter, chapter),
            onCancelChapterSync = CancelChapterSyncAction(onCancelChapterSync, chapter),
            onDeleteChapterMedia = DeleteChapterMediaAction(onDeleteChapterMedia, chapter),
        )
    }
}
