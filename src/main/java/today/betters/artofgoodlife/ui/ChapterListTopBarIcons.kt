/*
 * Supplies the stateless icons of the chapter list's top bar and search field, each choosing its
 * picture, tint or presence from the flags passed in. Click handling belongs to the buttons that
 * wrap them, so these only draw.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate500

// Icons of the chapter list's top bar and search field.

@Composable
internal fun SyncProgressIcon(isProgressSyncing: Boolean) {
    // While a sync runs, an 18 dp amber spinner with no progress value replaces the 20 dp sync
    // icon and its description.
    if (isProgressSyncing) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AmberWarning, strokeWidth = 2.dp)
    } else {
        Icon(Icons.Default.Sync, contentDescription = "Sync progress now", tint = Slate400, modifier = Modifier.size(20.dp))
    }
}

/** Icon of the offline downloads sheet button: amber while downloading, emerald once any chapter is offline. */
@Composable
internal fun ChapterListOfflineIcon(isAnySyncing: Boolean, downloadedChapters: Set<Int>) {
    // The done cloud needs both downloads and no running sync, and syncing outranks downloads for
    // the tint. So a book with some chapters offline that is still downloading shows an amber
    // download cloud.
    Icon(
        imageVector = if (downloadedChapters.isNotEmpty() && !isAnySyncing) Icons.Default.CloudDone else Icons.Default.CloudDownload,
        contentDescription = "Offline downloads",
        tint = when {
            isAnySyncing -> AmberWarning
            downloadedChapters.isNotEmpty() -> EmeraldPrimary
            else -> Slate400
        },
        modifier = Modifier.size(20.dp),
    )
}

@Composable
internal fun UpdatesBadge(hasUpdateAvailable: Boolean) {
    if (hasUpdateAvailable) {
        // With no update nothing is emitted. The empty Badge draws as a small dot, and the
        // semantics description gives screen readers words for it.
        Badge(containerColor = AmberWarning, modifier = Modifier.semantics { contentDescription = "Update available" })
    }
}

@Composable
internal fun ChapterListDiagnosticsIcon() {
    Icon(Icons.Default.BugReport, contentDescription = "Diagnostics", tint = Slate400, modifier = Modifier.size(20.dp))
}

@Composable
internal fun ChapterListClearSearchIcon() {
    // A text glyph rather than an Icon, so it carries no contentDescription of its own.
    Text("✕", color = Slate500, fontSize = 14.sp)
}
