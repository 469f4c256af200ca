/*
 * Renders a book's chapter list screen from chapter, completion, bookmark, playback and download
 * or sync state supplied by the caller, and reports user actions back through callbacks. Search
 * text, the active filter, and sync-sheet and menu visibility are held here in remembered
 * MutableState objects and handed to ChapterListContent, which can change them. Those reads feed a
 * remembered block that derives the visible chapter list, with the bookmarked chapter moved to the
 * front. A Scaffold places a title and action bar above that content, and adds a floating button
 * that scrolls to the bookmark only while one exists.
 */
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
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.data.PartSyncProgress
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.Slate900

@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("LongParameterList")
fun ChapterListScreen(
    bookInfo: BookInfo,
    chapters: List<Chapter>,
    completedChapters: Set<Int>,
    completedMeditations: Set<Int> = emptySet(),
    bookmarkedChapter: Int?,
    hideCompleted: Boolean,
    lastPlayback: PlaybackRecord?,
    downloadedChapters: Set<Int> = emptySet(),
    chapterSyncProgress: Map<Int, ChapterSyncProgress> = emptyMap(),
    partSyncProgress: Map<Int, PartSyncProgress> = emptyMap(),
    totalStorageBytes: Long = 0L,
    onPlayChapter: (Chapter, Artifact) -> Unit,
    onWatchVideo: (Chapter, Artifact) -> Unit,
    onOpenPdf: (Chapter, Artifact) -> Unit,
    onToggleCompleted: (Int) -> Unit,
    onToggleMeditation: (Int) -> Unit = {},
    onToggleBookmark: (Int) -> Unit,
    onToggleHideCompleted: () -> Unit,
    onSyncChapter: (Chapter) -> Unit = {},
    onCancelChapterSync: (Int) -> Unit = {},
    onDeleteChapterMedia: (Chapter) -> Unit = {},
    onSyncPart: (Int) -> Unit = {},
    onCancelPartSync: (Int) -> Unit = {},
    onDeletePartMedia: (Int) -> Unit = {},
    onSyncAllParts: () -> Unit = {},
    onCancelAll: () -> Unit = {},
    isCloudSyncing: Boolean = false,
    lastSyncedAt: Long? = null,
    onPullProgress: () -> Unit = {},
    onOpenDiagnostics: () -> Unit = {},
    onOpenChangelog: () -> Unit = {},
    installedVersion: String? = null,
    hasUpdateBadge: Boolean = false,
    autoPlayQueueMode: AutoPlayQueueMode = AutoPlayQueueMode.SINGLE_TRACK,
    autoHideCompleted: Boolean = true,
    onAutoPlayModeChange: (AutoPlayQueueMode) -> Unit = {},
    onAutoHideChange: (Boolean) -> Unit = {}
) {
    // The MutableState objects themselves, not just their values, are passed down so the content
    // can update them, while reading them through the delegates below makes filteredChapters
    // recompute when they change.
    val searchQueryState = remember { mutableStateOf("") }
    val searchQuery by searchQueryState
    val filterState = remember { mutableStateOf("ALL") }
    val filter by filterState
    val isSyncSheetVisible = remember { mutableStateOf(false) }
    val isMenuVisible = remember { mutableStateOf(false) }
    // The scope and list state are shared with the content: the scope runs the suspending scroll
    // from the floating button, and the same listState targets the list that ChapterListContent
    // renders.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // True if any chapter or part is syncing
    val isAnySyncing = remember(chapterSyncProgress, partSyncProgress) {
        // True when at least one entry in either map reports isSyncing; two empty maps give false.
        // It is recomputed only when a map key passed to remember changes.
        chapterSyncProgress.values.any { it.isSyncing } || partSyncProgress.values.any { it.isSyncing }
    }

    // Use book metadata, falling back to fixed values when it is missing
    val bookTitle  = bookInfo.title  ?: "The Art of the Good Life"
    val bookAuthor = bookInfo.author ?: "Rolf Dobelli"

    // Recomputed only when one of the listed keys changes. A chapter is kept only if it passes
    // search, filter and the completed rule together.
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
                    // A suffix that does not parse as an integer, such as "PART_x", falls back to
                    // part 1.
                    val partNum = filter.removePrefix("PART_").toIntOrNull() ?: 1
                    // Besides the Chapter.part match, the book id stoic-handbook also matches
                    // fixed chapter-number ranges for parts 1 to 3. With PART_2, chapter 20 is
                    // kept even if its part field holds another value, and parts above 3 match
                    // only by the field.
                    chapter.part == partNum ||
                    (bookInfo.bookId == "stoic-handbook" && when (partNum) {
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
                    "BOOKMARKED" -> chapter.chapterNumber == bookmarkedChapter
                    else         -> true
                }
            }

            val isCompleted = completedChapters.contains(chapter.chapterNumber)
            // With hideCompleted on, completed chapters drop out except the bookmarked one. A
            // chapter 5 that is both completed and bookmarked is still shown.
            val matchesCompleted = !hideCompleted || !isCompleted || chapter.chapterNumber == bookmarkedChapter

            matchesSearch && matchesFilter && matchesCompleted
        }
        if (bookmarkedChapter != null) {
            // Two passes keep the filtered order while moving the bookmarked chapter first: for
            // chapters 1, 2, 3 with bookmark 3 the result is 3, 1, 2. If search or filter already
            // removed the bookmark, the first pass is empty and the order is unchanged.
            filtered.filter { it.chapterNumber == bookmarkedChapter } + filtered.filter { it.chapterNumber != bookmarkedChapter }
        } else {
            filtered
        }
    }

    // The content slot receives both the full chapters list and filteredChapters.
    // ChapterListContent returns the padding-taking content, which is invoked here with the
    // padding the Scaffold computes for its bars.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        topBar = {
            TopAppBar(
                title = {
                    ChapterListTitle(bookTitle, installedVersion, bookAuthor)
                },
                actions = {
                    ChapterListTopBarActions(
                        isCloudSyncing,
                        onPullProgress,
                        onOpenChangelog,
                        onOpenDiagnostics,
                        isSyncSheetVisible,
                        isAnySyncing,
                        downloadedChapters,
                        hasUpdateBadge
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Slate900)
            )
        },
        floatingActionButton = {
            val targetId = bookmarkedChapter
            if (targetId != null) {
                // The button is shown only when a chapter is bookmarked. Its scroll offsets depend
                // on the row order inside ChapterListContent, so changing that layout means
                // changing the indices below.
                ExtendedFloatingActionButton(
                    text = {
                        ChapterListPinnedLabel(targetId)
                    },
                    icon = {
                        Icon(Icons.Default.MyLocation, null)
                    },
                    onClick = {
                        coroutineScope.launch {
                            // The bookmarked chapter is the first row, after the header, the resume
                            // card (when shown), the search field and the filter row.
                            listState.animateScrollToItem(if (lastPlayback != null) 4 else 3)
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
        content = { paddingValues -> ChapterListContent(
            chapters,
            completedMeditations,
            listState,
            bookInfo,
            downloadedChapters,
            totalStorageBytes,
            partSyncProgress,
            onSyncPart,
            onCancelPartSync,
            onDeletePartMedia,
            onSyncAllParts,
            onCancelAll,
            isCloudSyncing,
            lastSyncedAt,
            onPullProgress,
            autoPlayQueueMode,
            autoHideCompleted,
            onAutoPlayModeChange,
            onAutoHideChange,
            lastPlayback,
            filteredChapters,
            completedChapters,
            hideCompleted,
            onToggleHideCompleted,
            isSyncSheetVisible,
            isMenuVisible,
            onWatchVideo,
            onOpenPdf,
            onPlayChapter,
            searchQueryState,
            bookmarkedChapter,
            filterState,
            chapterSyncProgress,
            onToggleCompleted,
            onToggleMeditation,
            onToggleBookmark,
            onSyncChapter,
            onCancelChapterSync,
            onDeleteChapterMedia
        ).invoke(paddingValues) }
    )
}
