/*
 * Renders the download-progress panel of the update flow from an UpdateState that must be
 * Downloading, plus percentage and megabyte figures that the caller has already computed. A known
 * total size (totalBytes above zero) selects a fuller label and a determinate bar, while an
 * unknown size shows only the bytes read so far under an indeterminate bar.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import today.betters.artofgoodlife.data.UpdateState
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate700

@Composable
fun DownloadingContent(
    st: UpdateState,
    pct: Int,
    readMb: Float,
    totalMb: Float,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // The cast throws ClassCastException for any other UpdateState, so callers may invoke this
        // only while the state is Downloading.
        val downloadingState = st as UpdateState.Downloading
        // With pct 42, readMb 12.34 and totalMb 30.0, the text reads "... 42% (12.3 / 30.0 MB)";
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        val progressText = if (downloadingState.totalBytes > 0L) {
            "Downloading v${downloadingState.remote.versionName}... $pct% " +
                "(${"%.1f".format(Locale.US, readMb)} / " +
                "${"%.1f".format(Locale.US, totalMb)} MB)"
        } else {
            "Downloading v${downloadingState.remote.versionName}... " +
                "${"%.1f".format(Locale.US, readMb)} MB"
        }
        Text(
            text = progressText,
            color = Slate100,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        // This condition must match the text branch above so the bar and the label agree on
        // whether the size is known.
        if (downloadingState.totalBytes > 0L) {
            // The lambda form reads progressFraction each time the bar draws, instead of passing a
            // fixed value.
            LinearProgressIndicator(
                progress = { downloadingState.progressFraction },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = EmeraldPrimary,
                trackColor = Slate700,
            )
        } else {
            // Without a progress argument the bar animates indefinitely, which suits a download of
            // unknown length.
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = EmeraldPrimary,
                trackColor = Slate700,
            )
        }
    }
}
