/*
 * Each label function turns one piece of header state into a text and a color and hands both to
 * PillText. PillText fixes the size, weight, single line and padding shared by every pill and by
 * ChapterCard's labels.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400

// Labels of HeaderBanner's three pill buttons.

@Composable
internal fun syncLabel(isProgressSyncing: Boolean) {
    // Syncing swaps both the text and the color to amber, so the pill reads as busy until
    // isProgressSyncing turns false.
    PillText(if (isProgressSyncing) "⏳ Syncing" else "☁️ Sync", if (isProgressSyncing) AmberWarning else EmeraldPrimary)
}

@Composable
internal fun offlineLabel(downloadedCount: Int) {
    // Only the color reflects downloads: any count above zero turns it emerald, and zero or a
    // negative count leaves it grey.
    PillText("💾 Offline", if (downloadedCount > 0) EmeraldPrimary else Slate400)
}

@Composable
internal fun modeLabel(autoPlayOn: Boolean, autoPlayQueueMode: AutoPlayQueueMode) {
    // When autoPlay is on, the queue mode's shortLabel replaces the word Auto, and the pill turns
    // emerald.
    PillText(if (autoPlayOn) "🚗 ${autoPlayQueueMode.shortLabel}" else "🚗 Auto", if (autoPlayOn) EmeraldPrimary else Slate400)
}

/** One-line 11 sp label inside a pill or small card button; ChapterCard's labels use it too. */
@Composable
internal fun PillText(text: String, color: Color, fontWeight: FontWeight = FontWeight.SemiBold) {
    Text(
        text = text,
        color = color,
        fontSize = 11.sp,
        fontWeight = fontWeight,
        maxLines = 1,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
