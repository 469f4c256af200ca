/*
 * Builds the chapter lists and playback queues offered to car hosts, working only from the chapter
 * and artifact data passed in and keeping no state. partitionChaptersForAuto puts the bookmarked
 * chapter first and can split off completed chapters. classifyArtifactKind maps an artifact to a
 * track kind. buildContinuousQueue then uses that kind and the queue mode to choose which tracks
 * follow the selected one, and where playback starts. paginate cuts any list into fixed-size
 * pages.
 */
package today.betters.artofgoodlife.playback

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import kotlin.math.min

object AndroidAutoMediaHelper {

    // Heuristic match on package names used by Android Auto / car hosts.
    fun isAndroidAutoCaller(packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) return false
        val lower = packageName.lowercase()
        return lower.contains("gearhead") ||
            lower.contains("android.auto") ||
            lower.contains("projection") ||
            lower.contains("android.car")
    }

    /**
     * The bookmarked chapter is pinned at the front and left out of both other lists, so it
     * appears once even when it is completed. Example: chapters 1 to 4, completed {2}, bookmark 3,
     * hideCompleted true gives ([3, 1, 4], [2]). With hideCompleted false, every chapter goes into
     * the first list and the second list is empty.
     */
    fun partitionChaptersForAuto(
        chapters: List<Chapter>,
        completedChapters: Set<Int>,
        bookmarkedChapter: Int?,
        hideCompleted: Boolean
    ): Pair<List<Chapter>, List<Chapter>> {
        // A bookmark number that matches no chapter leaves nothing pinned.
        val pinned = bookmarkedChapter?.let { bm -> chapters.filter { it.chapterNumber == bm } } ?: emptyList()
        if (!hideCompleted) return (pinned + chapters.filter { bookmarkedChapter == null || it.chapterNumber != bookmarkedChapter }) to emptyList()
        val active = chapters.filter { (bookmarkedChapter == null || it.chapterNumber != bookmarkedChapter) && !completedChapters.contains(it.chapterNumber) }
        val completed = chapters.filter { (bookmarkedChapter == null || it.chapterNumber != bookmarkedChapter) && completedChapters.contains(it.chapterNumber) }
        return (pinned + active) to completed
    }

    /**
     * The order of the checks decides the result, and every comparison ignores case. A meditation
     * type or title wins first. A video or slide deck then gives null even if its title says Deep
     * Dive. Any other AUDIO artifact counts as DEBATE.
     */
    fun classifyArtifactKind(artifact: Artifact): AutoTrackKind? {
        return when {
            artifact.type.equals("MEDITATION", true) || artifact.title.contains("Guided Meditation", true) -> AutoTrackKind.MEDITATION
            artifact.type.equals("VIDEO", true) || artifact.type.equals("SLIDE_DECK", true) -> null
            artifact.title.contains("Deep Dive", true) -> AutoTrackKind.DEEP_DIVE
            artifact.type.equals("AUDIO", true) -> AutoTrackKind.DEBATE
            else -> null
        }
    }

    fun artifactForKind(chapter: Chapter, kind: AutoTrackKind): Artifact? {
        return when (kind) {
            AutoTrackKind.DEEP_DIVE -> chapter.audioDeepDive
            AutoTrackKind.DEBATE -> chapter.audioDebate
            AutoTrackKind.MEDITATION -> chapter.guidedMeditation
        }
    }

    /**
     * Tracks come in the order Deep Dive, Debate, Meditation, and missing ones are skipped; this
     * is the play order within a chapter for CHAPTER_THEN_NEXT.
     */
    fun orderedAudioTracksInChapter(chapter: Chapter): List<QueuedTrack> {
        return buildList {
            chapter.audioDeepDive?.let { add(QueuedTrack(chapter, it, AutoTrackKind.DEEP_DIVE)) }
            chapter.audioDebate?.let { add(QueuedTrack(chapter, it, AutoTrackKind.DEBATE)) }
            chapter.guidedMeditation?.let { add(QueuedTrack(chapter, it, AutoTrackKind.MEDITATION)) }
        }
    }

    fun labelForKind(kind: AutoTrackKind): String {
        return when (kind) {
            AutoTrackKind.DEBATE -> "Debate"
            AutoTrackKind.DEEP_DIVE -> "Deep Dive"
            AutoTrackKind.MEDITATION -> "Meditation"
        }
    }

    /**
     * Returns the queue together with the index of the track to start at.
     */
    fun buildContinuousQueue(
        chapters: List<Chapter>,
        selectedChapter: Chapter,
        selectedArtifact: Artifact,
        completedChapters: Set<Int>,
        bookmarkedChapter: Int?,
        hideCompleted: Boolean,
        queueMode: AutoPlayQueueMode = AutoPlayQueueMode.SINGLE_TRACK
    ): Pair<List<QueuedTrack>, Int> {
        // An artifact with no kind is queued alone, labelled as DEBATE.
        val kind = classifyArtifactKind(selectedArtifact) ?: return listOf(QueuedTrack(selectedChapter, selectedArtifact, AutoTrackKind.DEBATE)) to 0
        if (queueMode == AutoPlayQueueMode.SINGLE_TRACK) return listOf(QueuedTrack(selectedChapter, selectedArtifact, kind)) to 0

        // When completed chapters are hidden they drop out here. If the selected chapter was
        // filtered out, it is put back at the front so the queue still starts from it.
        val (activeChapters, _) = partitionChaptersForAuto(chapters, completedChapters, bookmarkedChapter, hideCompleted)
        val ordered = activeChapters.toMutableList()
        if (ordered.none { it.chapterNumber == selectedChapter.chapterNumber }) {
            ordered.add(0, selectedChapter)
        }

        val queue = mutableListOf<QueuedTrack>()
        var initialIndex = -1

        when (queueMode) {
            AutoPlayQueueMode.CHAPTER_THEN_NEXT -> {
                // Chapters ahead of the selected one are not queued. Example: ordered [3, 1, 4]
                // with chapter 1 selected queues only chapters 1 and 4.
                val selectedChapterIndex = ordered.indexOfFirst { it.chapterNumber == selectedChapter.chapterNumber }.coerceAtLeast(0)
                for (chIdx in selectedChapterIndex until ordered.size) {
                    val ch = ordered[chIdx]
                    val chapterTracks = orderedAudioTracksInChapter(ch)
                    if (ch.chapterNumber == selectedChapter.chapterNumber) {
                        // Matching is by artifact id. If the selected artifact is not among the
                        // chapter's own tracks, it is played first and followed by all of that
                        // chapter's tracks.
                        val startIdx = chapterTracks.indexOfFirst { it.artifact.id == selectedArtifact.id }
                        if (startIdx >= 0) {
                            // The selected chapter is the first one visited, so the queue is still
                            // empty here. Example: a chapter with a deep dive and a debate, where
                            // the debate is selected, gives the index 1, and the deep dive sits
                            // before the starting point.
                            initialIndex = queue.size + startIdx
                            queue.addAll(chapterTracks)
                        } else {
                            initialIndex = queue.size
                            queue.add(QueuedTrack(ch, selectedArtifact, kind))
                            queue.addAll(chapterTracks)
                        }
                    } else {
                        queue.addAll(chapterTracks)
                    }
                }
            }
            else -> {
                // Used for SAME_TYPE_ACROSS: one track of the selected kind per chapter, with
                // chapters that lack that kind skipped. Earlier chapters are kept too, so the
                // start index can be above 0.
                for (ch in ordered) {
                    val artifact = if (ch.chapterNumber == selectedChapter.chapterNumber) selectedArtifact else artifactForKind(ch, kind)
                    if (artifact != null) {
                        if (artifact.id == selectedArtifact.id && ch.chapterNumber == selectedChapter.chapterNumber) {
                            initialIndex = queue.size
                        }
                        queue.add(QueuedTrack(ch, artifact, kind))
                    }
                }
            }
        }

        if (queue.isEmpty()) return listOf(QueuedTrack(selectedChapter, selectedArtifact, kind)) to 0
        // A start index that was never set becomes 0.
        return queue to (initialIndex.takeIf { it >= 0 } ?: 0)
    }

    /**
     * A negative page or a page size of zero or less returns the whole list. A page past the end
     * returns an empty list. Example: 25 items with page size 10, page 2, gives indices 20 to 24
     * as a subList view of items.
     */
    fun <T> paginate(items: List<T>, page: Int, pageSize: Int): List<T> {
        if (page < 0 || pageSize <= 0) return items
        if (pageSize >= items.size && page == 0) return items
        val fromIndex = page * pageSize
        if (fromIndex >= items.size) return emptyList()
        val toIndex = min(fromIndex + pageSize, items.size)
        return items.subList(fromIndex, toIndex)
    }
}
