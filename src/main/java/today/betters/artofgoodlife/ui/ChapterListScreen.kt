package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.Slate900

@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("LongParameterList")
fun ChapterListScreen(
    info: BookInfo? = null,
    chapters: List<Chapter>,
    completedChapters: Set<Int>,
    expandedChapters: Set<Int> = emptySet(),
    bookmarkedChapter: Int?,
    hideCompleted: Boolean,
    record: PlaybackRecord?,
    downloadedChapters: Set<Int> = emptySet(),
    chapterSyncProgress: Map<Int, today.betters.artofgoodlife.data.ChapterSyncProgress> = emptyMap(),
    partSyncProgress: Map<Int, today.betters.artofgoodlife.data.PartSyncProgress> = emptyMap(),
    durationMs: Long = 0L,
    onPlayAudio: (Chapter, Artifact) -> Unit,
    onPlayVideo: (Chapter, Artifact) -> Unit,
    onOpenSlides: (Chapter, Artifact) -> Unit,
    onToggleCompleted: (Int) -> Unit,
    onToggleDownloaded: (Int) -> Unit = {},
    onToggleBookmarked: (Int) -> Unit,
    onToggleHideCompleted: () -> Unit,
    onChapterClick: (Chapter) -> Unit = {},
    onChapterLongPress: (Int) -> Unit = {},
    onChapterInfo: (Chapter) -> Unit = {},
    onChapterDownload: (Int) -> Unit = {},
    onChapterRemove: (Int) -> Unit = {},
    onChapterCancel: (Int) -> Unit = {},
    onDownloadAll: () -> Unit = {},
    onRemoveAll: () -> Unit = {},
    isProgressSyncing: Boolean = false,
    lastPlayedId: Long? = null,
    onSyncProgressNow: () -> Unit = {},
    onOpenDiagnostics: () -> Unit = {},
    onOpenChangelog: () -> Unit = {},
    installedVersionName: String? = null,
    hasUpdateAvailable: Boolean = false,
    autoPlayMode: today.betters.artofgoodlife.playback.AutoPlayQueueMode = today.betters.artofgoodlife.playback.AutoPlayQueueMode.SINGLE_TRACK,
    isAutoPlay: Boolean = true,
    onAutoPlayModeChange: (today.betters.artofgoodlife.playback.AutoPlayQueueMode) -> Unit = {},
    onAutoPlayToggle: (Boolean) -> Unit = {}
) {
    // The search and filter states are held here and passed down as MutableState, so the list
    // content can write them and this filter sees the new values.
    val searchQueryState = remember { mutableStateOf("") }
    val searchQuery by searchQueryState
    // "ALL" and any value not listed below fall through to the else branch and match every
    // chapter.
    val filterState = remember { mutableStateOf("ALL") }
    val filter by filterState
    val isSyncSheetVisible = remember { mutableStateOf(false) }
    val isMenuVisible = remember { mutableStateOf(false) }
    // Scroll animations launched here are cancelled when this screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // True if any chapter or part is syncing
    val isAnySyncing = remember(chapterSyncProgress, partSyncProgress) {
        // Keyed on both maps, so it is only re-evaluated when a new map instance arrives.
        chapterSyncProgress.values.any { it.isSyncing } || partSyncProgress.values.any { it.isSyncing }
    }

    // Use book metadata, falling back to fixed values when it is missing
    val bookTitle  = info?.title  ?: "The Art of the Good Life"
    val bookAuthor = info?.author ?: "Rolf Dobelli"

    // Recomputed only when one of these keys changes; the search text and filter are read through
    // their state delegates, so typing or picking a filter refreshes the list.
    val filteredChapters = remember(chapters, searchQuery, filter, completedChapters, bookmarkedChapter, hideCompleted) {
        val filtered = chapters
        .filter { chapter ->
            val matchesSearch = searchQuery.isEmpty() ||
                chapter.title.contains(searchQuery, ignoreCase = true) ||
                chapter.bias.contains(searchQuery, ignoreCase = true) ||
                chapter.chapterNumber.toString() == searchQuery.trim()

            // Part filter: PART_N matches Chapter.part; stoic-handbook also matches by chapter number ranges
            val matchesFilter = when {
                filter.startsWith("PART_") -> {
                    // A suffix that is not a number, such as "PART_x", falls back to part 1 rather
                    // than matching nothing.
                    val partNum = filter.removePrefix("PART_").toIntOrNull() ?: 1
                    // A chapter matches if its own part equals the requested part. For
                    // stoic-handbook it also matches by number range, so chapter 20 falls under
                    // PART_2 even if its part field differs. Part numbers above 3 rely only on the
                    // part field.
                    chapter.part == partNum ||
                    (info?.bookId == "stoic-handbook" && when (partNum) {
                        1 -> chapter.chapterNumber in 1..17
                        2 -> chapter.chapterNumber in 18..35
                        3 -> chapter.chapterNumber in 36..52
                        else -> false
                    })
                }
                else -> when (filter) {
                    "MEDITATION" -> chapter.guidedMeditation != null
                    "DEBATE"     -> chapter.audioDebate != null
                    "DEEP_DIVE"  -> chapter.audioDeepDive != null
                    "AUDIO"      -> chapter.audioDebate != null || chapter.audioDeepDive != null || chapter.guidedMeditation != null
                    "VIDEO"      -> chapter.videoExplainer != null
                    "SLIDES"     -> chapter.slideDeck != null
                    else         -> true
                }
            }

            val isCompleted = completedChapters.contains(chapter.chapterNumber)
            // A completed chapter stays listed when completed chapters are hidden if it is the
            // bookmarked one, so hiding never removes the bookmark target.
            val matchesCompleted = !hideCompleted || !isCompleted || chapter.chapterNumber == bookmarkedChapter

            matchesSearch && matchesFilter && matchesCompleted
        }
        // Moves the bookmarked chapter to the front and keeps the rest in their filtered order, so
        // the bookmark button can scroll to index 0. If search or the filter excludes the
        // bookmarked chapter, the order is unchanged and index 0 is another chapter.
        if (bookmarkedChapter != null) {
            filtered.filter { it.chapterNumber == bookmarkedChapter } + filtered.filter { it.chapterNumber != bookmarkedChapter }
        } else {
            filtered
        }
    }

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        topBar = {
            TopAppBar(
                title = {
                    ChapterListTitle(bookTitle, installedVersionName, bookAuthor)
                },
                actions = {
                    ChapterListActions(
                        isProgressSyncing,
                        onSyncProgressNow,
                        onOpenChangelog,
                        onOpenDiagnostics,
                        isSyncSheetVisible,
                        isAnySyncing,
                        downloadedChapters,
                        hasUpdateAvailable
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Slate900)
            )
        },
        floatingActionButton = {
            val targetId = bookmarkedChapter
            if (targetId != null) {
                // The button appears only while a chapter is bookmarked; it scrolls the list but
                // does not change any filter.
                ExtendedFloatingActionButton(
                    text = {
                        BookmarkFabText(targetId)
                    },
                    icon = {
                        Icon(Icons.Default.MyLocation, null)
                    },
                    onClick = {
                        coroutineScope.launch {
                            // The bookmarked chapter is listed first
                            listState.animateScrollToItem(0)
                        }
                    },
                    containerColor = AmberWarning,
                    contentColor = Slate900,
                    shape = RoundedCornerShape(20.dp),
                    modifier = Modifier.padding(bottom = 12.dp)
                )
            }
        },
        containerColor = Slate900,
        content = chapterListContent(
            chapters,
            expandedChapters,
            listState,
            info,
            downloadedChapters,
            durationMs,
            partSyncProgress,
            onChapterDownload,
            onChapterRemove,
            onChapterCancel,
            onDownloadAll,
            onRemoveAll,
            isProgressSyncing,
            lastPlayedId,
            onSyncProgressNow,
            autoPlayMode,
            isAutoPlay,
            onAutoPlayModeChange,
            onAutoPlayToggle,
            record,
            filteredChapters,
            completedChapters,
            hideCompleted,
            onToggleHideCompleted,
            isSyncSheetVisible,
            isMenuVisible,
            onPlayVideo,
            onOpenSlides,
            onPlayAudio,
            searchQueryState,
            bookmarkedChapter,
            filterState,
            chapterSyncProgress,
            onToggleCompleted,
            onToggleDownloaded,
            onToggleBookmarked,
            onChapterClick,
            onChapterLongPress,
            onChapterInfo
        )
    )
}
