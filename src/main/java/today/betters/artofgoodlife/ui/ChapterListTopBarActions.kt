/*
 * Supplies the four icon buttons of the chapter list top bar: manual progress sync, the sync
 * sheet, the changelog and diagnostics, each with a 38 dp touch target. Two flags stay apart.
 * isProgressSyncing concerns progress sync only, disabling the first button and driving its icon.
 * isAnySyncing, together with the downloaded chapter set, only feeds the offline icon. The sync
 * sheet opens by writing true into the shared isSyncSheetVisible state.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400

@Composable
internal fun RowScope.ChapterListTopBarActions(
    isProgressSyncing: Boolean,
    onSyncProgressNow: () -> Unit,
    onOpenChangelog: () -> Unit,
    onOpenDiagnostics: () -> Unit,
    isSyncSheetVisible: MutableState<Boolean>,
    isAnySyncing: Boolean,
    downloadedChapters: Set<Int>,
    hasUpdateAvailable: Boolean,
) {
    // Explicit manual progress sync, disabled while a sync is running.
    IconButton(
        onClick = onSyncProgressNow,
        modifier = Modifier.size(38.dp),
        enabled = !isProgressSyncing,
    ) {
        SyncProgressIcon(isProgressSyncing = isProgressSyncing)
    }
    // This button has no enabled flag, so the sheet can be opened while a sync runs.
    IconButton(
        onClick = { isSyncSheetVisible.value = true },
        modifier = Modifier.size(38.dp),
    ) {
        ChapterListOfflineIcon(isAnySyncing, downloadedChapters)
    }
    IconButton(
        onClick = onOpenChangelog,
        modifier = Modifier.size(38.dp),
    ) {
        // The badge and the icon tint both follow hasUpdateAvailable: emerald when an update
        // exists, slate otherwise.
        BadgedBox(badge = { UpdatesBadge(hasUpdateAvailable = hasUpdateAvailable) }) {
            Icon(
                imageVector = Icons.Default.HistoryEdu,
                contentDescription = "Updates & Changelog",
                modifier = Modifier.size(20.dp),
                tint = if (hasUpdateAvailable) EmeraldPrimary else Slate400,
            )
        }
    }
    IconButton(
        onClick = onOpenDiagnostics,
        modifier = Modifier.size(38.dp),
    ) {
        ChapterListDiagnosticsIcon()
    }
}
