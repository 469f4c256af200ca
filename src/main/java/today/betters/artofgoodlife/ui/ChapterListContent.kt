/*
 * Lays out the chapter list screen body: a LazyColumn of header, optional resume card, search
 * field, filter row, one row per displayed chapter and a footer spacer, then the offline sync
 * sheet and the auto-play settings dialog when their flags are set. Every input arrives through
 * the constructor, so the caller builds an instance with current values and calls invoke with the
 * Scaffold padding. Apart from clearing the two visibility flags, the class changes nothing
 * itself; each callback goes unchanged to a child. The search query and filter selection travel as
 * MutableState, so the child items read and write the same holders the caller passed.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.data.PartSyncProgress
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.playback.AutoPlayQueueMode

/**
 * The Scaffold content of the chapter list, invoked with the Scaffold's padding. Sheet and dialog
 * visibility live in MutableState fields shared with the header item, so the flag the header gets
 * is the same one the dismiss callbacks below clear.
 */
internal class ChapterListContent(
    private val chapters: List<Chapter>,
    private val completedMeditations: Set<Int>,
    private val listState: LazyListState,
    private val bookInfo: BookInfo,
    private val downloadedChapters: Set<Int>,
    private val totalStorageBytes: Long,
    private val partSyncStates: Map<Int, PartSyncProgress>,
    private val onSyncPart: (Int) -> Unit,
    private val onCancelPartSync: (Int) -> Unit,
    private val onDeletePartMedia: (Int) -> Unit,
    private val onSyncAll: () -> Unit,
    private val onCancelAll: () -> Unit,
    private val isProgressSyncing: Boolean,
    private val lastProgressSyncTime: Long?,
    private val onSyncProgressNow: () -> Unit,
    private val autoPlayQueueMode: AutoPlayQueueMode,
    private val autoHideCompletedInCar: Boolean,
    private val onSetAutoPlayQueueMode: (AutoPlayQueueMode) -> Unit,
    private val onSetAutoHideCompletedInCar: (Boolean) -> Unit,
    private val lastPlayback: PlaybackRecord?,
    private val displayedChapters: List<Chapter>,
    private val completedChapters: Set<Int>,
    private val hideCompleted: Boolean,
    private val onToggleHideCompleted: () -> Unit,
    private val isSyncSheetVisibleState: MutableState<Boolean>,
    private val isAutoSettingsVisibleState: MutableState<Boolean>,
    private val onPlayVideo: (Chapter, Artifact) -> Unit,
    private val onOpenSlides: (Chapter, Artifact) -> Unit,
    private val onPlayAudio: (Chapter, Artifact) -> Unit,
    private val searchQueryState: MutableState<String>,
    private val bookmarkedChapter: Int?,
    private val selectedFilterState: MutableState<String>,
    private val chapterSyncStates: Map<Int, ChapterSyncProgress>,
    private val onToggleCompleted: (Int) -> Unit,
    private val onToggleMeditationCompleted: (Int) -> Unit,
    private val onToggleBookmarked: (Int) -> Unit,
    private val onSyncChapter: (Chapter) -> Unit,
    private val onCancelChapterSync: (Int) -> Unit,
    private val onDeleteChapterMedia: (Chapter) -> Unit,
) {
    // Derives the two meditation totals for the header, then emits the list and, after it in
    // composition order, any open sheet or dialog. Values are read from the constructor, so new
    // data shows only through a new instance.
    @Composable
    fun invoke(paddingValues: PaddingValues) {
        // Keyed on chapters so the count is redone only when the list instance changes, not on
        // every recomposition.
        val meditationCount = remember(chapters) {
            // Chapters with a non-null guidedMeditation are counted: 10 chapters of which 4 have
            // one gives 4, and an empty list gives 0.
            chapters.count { chapter -> chapter.guidedMeditation != null }
        }
        // Counts only chapters that have a guided meditation, so numbers in completedMeditations
        // with no matching meditation chapter never inflate the total. For example, with 4
        // meditation chapters and completedMeditations = {1, 2, 99}, where only 2 has a
        // meditation, the result is 1.
        val completedMeditationCount = remember(chapters, completedMeditations) {
            // Keyed on both inputs, so marking a meditation complete recounts, while unrelated
            // recompositions reuse the last value.
            chapters.count { chapter ->
                chapter.guidedMeditation != null &&
                    chapter.chapterNumber in completedMeditations
            }
        }
        // Scaffold padding is applied before the 16 dp horizontal padding, so the two add up on
        // the sides.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header gets the full chapters list, not displayedChapters, so its totals stay
            // the same while search, filter or hide-completed narrow the rows.
            item {
                // The visibility holders go in as MutableState rather than as their values, so a
                // header button can set one to true and the sheet or dialog at the end of invoke
                // appears on the next recomposition.
                ChapterListHeaderItem(
                    bookInfo = bookInfo,
                    chapters = chapters,
                    completedChapters = completedChapters,
                    totalMeditations = meditationCount,
                    meditatedCount = completedMeditationCount,
                    downloadedChapters = downloadedChapters,
                    hideCompleted = hideCompleted,
                    onToggleHideCompleted = onToggleHideCompleted,
                    autoPlayQueueMode = autoPlayQueueMode,
                    isProgressSyncing = isProgressSyncing,
                    lastProgressSyncTime = lastProgressSyncTime,
                    onSyncProgressNow = onSyncProgressNow,
                    isSyncSheetVisible = isSyncSheetVisibleState,
                    isAutoSettingsVisible = isAutoSettingsVisibleState,
                )
            }
            // The resume item exists only when there is a playback record, so the items after it
            // shift by one position when it is absent.
            if (lastPlayback != null) {
                // chapters is the full list rather than displayedChapters, so what the card
                // receives does not depend on search, filter or hide-completed.
                item {
                    ChapterListPlaybackCardItem(
                        lastPlayback = lastPlayback,
                        chapters = chapters,
                        onPlayVideo = onPlayVideo,
                        onOpenSlides = onOpenSlides,
                        onPlayAudio = onPlayAudio
                    )
                }
            }
            item {
                // The query holder itself is passed, so typing writes straight into state the
                // caller also holds. The field gets the full chapters list too, not the narrowed
                // one.
                SearchFieldItem(
                    searchQuery = searchQueryState,
                    chapters = chapters
                )
            }
            item {
                // The filter follows the same pattern: the selection holder is shared, and
                // bookmarkedChapter is passed along as is, which may be null.
                FilterRowItem(
                    bookInfo = bookInfo,
                    bookmarkedChapter = bookmarkedChapter,
                    selectedFilter = selectedFilterState
                )
            }
            // chapterNumber must be unique within displayedChapters, since LazyColumn rejects
            // duplicate keys. Stable keys keep each row's state with its chapter when search or
            // filter reorders the list.
            itemsIndexed(
                items = displayedChapters,
                key = { _, it -> it.chapterNumber },
            ) { index, _ -> ChapterItemContent(
                items = displayedChapters,
                completedChapters = completedChapters,
                bookmarkedChapter = bookmarkedChapter,
                completedMeditations = completedMeditations,
                downloadedChapters = downloadedChapters,
                chapterSyncStates = chapterSyncStates,
                onPlayAudio = onPlayAudio,
                onPlayVideo = onPlayVideo,
                onOpenSlides = onOpenSlides,
                onToggleCompleted = onToggleCompleted,
                onToggleMeditationCompleted = onToggleMeditationCompleted,
                onToggleBookmarked = onToggleBookmarked,
                onSyncChapter = onSyncChapter,
                onCancelChapterSync = onCancelChapterSync,
                onDeleteChapterMedia = onDeleteChapterMedia,
            )(this, index) }
            // The footer spacer is passed as the item's content lambda itself. As the last item it
            // adds room after the final chapter row, and it is still emitted when
            // displayedChapters is empty.
            item(content = ChapterListFooter.spacer)
        }
        // Drawn outside the LazyColumn, so the sheet shows no matter how far the list is scrolled.
        // Dismissing only clears the shared flag.
        if (isSyncSheetVisibleState.value) {
            // The sheet gets the full chapter list, the storage total, and the per-part states and
            // callbacks, which no row in the list uses. onCancelAll arrives as its onCancelSync.
            OfflineSyncSheet(
                bookInfo = bookInfo,
                chapters = chapters,
                downloadedChapters = downloadedChapters,
                totalStorageBytes = totalStorageBytes,
                partStates = partSyncStates,
                onSyncPart = onSyncPart,
                onCancelPartSync = onCancelPartSync,
                onDeletePart = onDeletePartMedia,
                onSyncAll = onSyncAll,
                onCancelSync = onCancelAll,
                isProgressSyncing = isProgressSyncing,
                lastProgressSyncTime = lastProgressSyncTime,
                onSyncProgressNow = onSyncProgressNow,
                onDismiss = { isSyncSheetVisibleState.value = false },
            )
        }
        // This uses its own flag, separate from the sync sheet's, so nothing here stops both from
        // being visible at once.
        if (isAutoSettingsVisibleState.value) {
            // The dialog receives the current auto-play mode and car setting along with their two
            // setters. Because those values are constructor vals, what it shows changes only after
            // the caller passes new ones in.
            AutoPlaybackSettingsDialog(
                autoPlayQueueMode = autoPlayQueueMode,
                autoHideCompletedInCar = autoHideCompletedInCar,
                onSelectQueueMode = onSetAutoPlayQueueMode,
                onToggleAutoHideCompleted = onSetAutoHideCompletedInCar,
                onDismiss = { isAutoSettingsVisibleState.value = false },
            )
        }
    }
}
