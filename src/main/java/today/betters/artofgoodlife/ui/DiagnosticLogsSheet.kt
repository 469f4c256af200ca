/*
 * Shows the logger's current entries in a modal bottom sheet and recomposes whenever its entries
 * flow emits a new list. Each entry becomes one monospace line of time, level, tag and message,
 * with errors in amber. The header's changelog and close buttons only forward to the caller's
 * callbacks.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate900
import today.betters.artofgoodlife.util.AppLogger

/**
 * Lists what AppLogger kept this session, oldest first, with a way to the changelog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiagnosticLogsSheet(onClose: () -> Unit, onOpenChangelog: () -> Unit) {
    // collectAsState with no initial value needs a StateFlow, so the first composition already
    // shows the current list.
    val entries by AppLogger.entries.collectAsState()
    // Rebuilt on every recomposition. It uses the US locale and 24-hour time, with entry.time read
    // as epoch milliseconds and shown in the default time zone, e.g. "14:03:09".
    val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    // Swiping the sheet down or tapping outside it also calls onClose. The sheet stays up only
    // while the caller keeps composing it.
    ModalBottomSheet(onDismissRequest = onClose, containerColor = Slate900) {
        // Capped at 88% of the available height, so the list scrolls inside that area.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.88f).padding(horizontal = 16.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Diagnostic Logs", color = Slate100, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onOpenChangelog) { Text("Changelog", color = EmeraldPrimary) }
                IconButton(onClick = onClose) { Icon(Icons.Default.Close, "Close", tint = Slate400) }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rows have no key, so they are tracked by position. Only the exact level "E"
                // turns a line amber, as in "E/Tag: message".
                items(entries) { entry ->
                    Text(
                        text = "${timeFormat.format(Date(entry.time))} ${entry.level}/${entry.tag}: ${entry.message}",
                        color = if (entry.level == "E") AmberWarning else Slate100,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }
    }
}
