/*
 * Adapts the chapter list's state into the arguments of HeaderBanner, which is drawn as a lazy
 * list item. Each set argument is reduced to its size, so the banner sees counts, not chapter
 * numbers. The two sheet flags arrive as MutableState, so the banner's open callbacks can set them
 * to true directly. The screen that holds those states reacts to the change.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.playback.AutoPlayQueueMode

@Composable
internal fun LazyItemScope.ChapterListHeaderItem(
    bookInfo: BookInfo?,
    chapters: List<Chapter>,
    completedChapters: Set<Int>,
    totalMeditations: Int,
    meditatedCount: Int,
    downloadedChapters: Set<Int>,
    hideCompleted: Boolean,
    onToggleHideCompleted: () -> Unit,
    autoPlayQueueMode: AutoPlayQueueMode,
    isProgressSyncing: Boolean,
    lastProgressSyncTime: Long?,
    onSyncProgressNow: () -> Unit,
    isSyncSheetVisible: MutableState<Boolean>,
    isAutoSettingsVisible: MutableState<Boolean>,
) {
    // The title falls back to a count when bookInfo or its subtitle is null, e.g. 12 chapters
    // gives "12 Chapters & Exercises". Nothing here caps completedCount at totalChapters.
    HeaderBanner(
        bannerTitle = bookInfo?.subtitle ?: "${chapters.size} Chapters & Exercises",
        totalChapters = chapters.size,
        completedCount = completedChapters.size,
        totalMeditations = totalMeditations,
        meditatedCount = meditatedCount,
        downloadedCount = downloadedChapters.size,
        hideCompleted = hideCompleted,
        onToggleHideCompleted = onToggleHideCompleted,
        onOpenSync = { isSyncSheetVisible.value = true },
        onOpenAutoSettings = { isAutoSettingsVisible.value = true },
        autoPlayQueueMode = autoPlayQueueMode,
        isProgressSyncing = isProgressSyncing,
        lastProgressSyncTime = lastProgressSyncTime,
        onSyncProgressNow = onSyncProgressNow,
    )
}
