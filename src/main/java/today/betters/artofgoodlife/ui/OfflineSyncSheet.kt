/*
 * OfflineSyncSheet shows a modal sheet whose every line is derived from the passed-in state. Each
 * button press becomes one of the callbacks, and the caller does the actual syncing, downloading
 * and deleting. The top rows report the last progress sync and the overall storage. Each part row
 * asks the book repository for that part's chapters, counts how many are in downloadedChapters,
 * and reads partStates to choose between Download and Delete or Cancel with a progress bar. The
 * rows recompose from these inputs, so they change as the caller passes in new states.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.BookInfo
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PartSyncProgress
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * Sync & offline storage: cloud progress sync, the storage used, and per-part download, cancel
 * and delete. Parts come from the book info, or parts 1-3 when it lists none.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun OfflineSyncSheet(
    bookInfo: BookInfo,
    chapters: List<Chapter>,
    downloadedChapters: Set<Int>,
    totalStorageBytes: Long,
    partStates: Map<Int, PartSyncProgress>,
    onSyncPart: (Int) -> Unit,
    onCancelPartSync: (Int) -> Unit,
    onDeletePart: (Int) -> Unit,
    onSyncAll: () -> Unit,
    onCancelSync: () -> Unit,
    isProgressSyncing: Boolean,
    lastProgressSyncTime: Long?,
    onSyncProgressNow: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each part becomes a (number, title) pair; when the book lists no parts this gives parts 1, 2
    // and 3 with blank titles, which later print as plain "Part 1" and so on.
    val parts = bookInfo.parts.map { it.part to it.title }.ifEmpty { (1..3).map { it to "" } }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Slate900) {
        // The column scrolls, so a long list of parts still fits inside the sheet.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Sync & Offline Storage", color = Slate100, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null time means no sync has been recorded; otherwise the epoch millis are
                // shown as a short, locale-formatted time of day, without the date.
                Text(
                    text = lastProgressSyncTime?.let { "Progress synced at " + DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it)) }
                        ?: "Progress not synced yet",
                    color = Slate400,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f),
                )
                // Disabled while a progress sync runs, so a second one cannot be started from this
                // button.
                TextButton(onClick = onSyncProgressNow, enabled = !isProgressSyncing) {
                    Text(if (isProgressSyncing) "Syncing..." else "Sync Now", color = EmeraldPrimary)
                }
            }
            // Bytes are divided by 1,048,576 and shown to one decimal, so 5,767,168 bytes prints
            // as 5.5 MB; the chapter counts compare the downloaded set's size with the whole
            // chapter list.
            Text(
                "Device storage: %.1f MB • %d of %d chapters offline".format(totalStorageBytes / (1024f * 1024f), downloadedChapters.size, chapters.size),
                color = Slate100,
                fontSize = 13.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onSyncAll, colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary, contentColor = Slate900)) {
                    Text("Download All")
                }
                OutlinedButton(onClick = onCancelSync) { Text("Cancel All", color = AmberWarning) }
            }
            parts.forEach { (part, title) ->
                // The same chapters that Download and Delete act on.
                val partChapters = GoodLifeApp.instance.bookRepository.getChaptersForPart(part)
                // Only this part's chapters are checked, so downloaded chapter numbers from other
                // parts never raise the count.
                val offline = partChapters.count { it.chapterNumber in downloadedChapters }
                val state = partStates[part]
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(if (title.isEmpty()) "Part $part" else "Part $part: $title", color = Slate100, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                            Text("$offline of ${partChapters.size} chapters offline", color = Slate400, fontSize = 11.sp)
                        }
                        // A part with no entry in partStates, or one that is not syncing, shows
                        // Download and Delete; only a syncing part shows Cancel.
                        if (state?.isSyncing == true) {
                            TextButton(onClick = { onCancelPartSync(part) }) { Text("Cancel", color = AmberWarning) }
                        } else {
                            TextButton(onClick = { onSyncPart(part) }) { Text("Download", color = EmeraldPrimary) }
                            TextButton(onClick = { onDeletePart(part) }, enabled = offline > 0) { Text("Delete", color = Slate400) }
                        }
                    }
                    if (state?.isSyncing == true) {
                        // The bar shows done over total, so 3 of 12 gives 0.25; the float division
                        // avoids integer truncation, and a total of zero shows an empty bar
                        // instead of dividing by zero.
                        LinearProgressIndicator(
                            progress = { if (state.totalChapters > 0) state.doneChapters.toFloat() / state.totalChapters else 0f },
                            modifier = Modifier.fillMaxWidth(),
                            color = EmeraldPrimary,
                        )
                    }
                }
            }
        }
    }
}
