/*
 * Draws the header card purely from counts and flags computed by its caller, and keeps no state of
 * its own. The progress ratio and the auto-play highlight are derived once per call and reused by
 * the bar and the buttons. Each tap only forwards to a callback: sync progress, open the offline
 * sheet, open auto-play settings, or toggle hiding. Defaults let a caller leave out meditations,
 * downloads and the sync and settings actions, in which case the counts show zero and those
 * buttons do nothing. A caller passing no title gets the fixed default text. The three button
 * labels come from syncLabel, offlineLabel and modeLabel, which receive the same flags that colour
 * their buttons.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.playback.AutoPlayQueueMode
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate600
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

// Summary card at the top of the chapter list: the title, progress counts,
// the sync, offline and auto-play buttons, the progress bar and the
// hide-completed toggle.
@Composable
fun HeaderBanner(
    bannerTitle: String = "Mastering Uncommon Sense",
    totalChapters: Int,
    completedCount: Int,
    totalMeditations: Int = 0,
    meditatedCount: Int = 0,
    downloadedCount: Int = 0,
    hideCompleted: Boolean,
    onToggleHideCompleted: () -> Unit,
    onOpenSync: () -> Unit = {},
    onOpenAutoSettings: () -> Unit = {},
    autoPlayQueueMode: AutoPlayQueueMode = AutoPlayQueueMode.SINGLE_TRACK,
    isProgressSyncing: Boolean = false,
    lastProgressSyncTime: Long? = null,
    onSyncProgressNow: () -> Unit = {},
) {
    // Guards the division so a list with no chapters shows an empty bar instead of dividing by
    // zero. Example: 3 of 12 completed gives 0.25.
    val progress = if (totalChapters > 0) completedCount.toFloat() / totalChapters else 0f
    // Any mode other than SINGLE_TRACK counts as auto-play on, so a newly added queue mode also
    // highlights the button.
    val autoPlayOn = autoPlayQueueMode != AutoPlayQueueMode.SINGLE_TRACK
    // The card fills the list width. Its Slate800 fill sets it apart from the Slate700 fills of
    // the idle buttons and the bar's track.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Slate800),
    ) {
        // A single column with 16 dp padding stacks the title, status row, progress bar and
        // hide-completed row, separated by gaps of 8, 10 and 10 dp.
        Column(modifier = Modifier.padding(16.dp)) {
            // Long titles are cut at two lines so the buttons below keep their position.
            Text(
                text = bannerTitle,
                color = Slate100,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth(),
            )
            // Gap between the title and the status row.
            Spacer(modifier = Modifier.height(8.dp))
            // With 5 of 20 studied, 4 meditations of which 2 are done, and 3 offline, the status
            // reads "5/20 studied • 🧘 2 meditated • 💾 3 offline". The weighted text takes all
            // spare width, so SpaceBetween has nothing to spread and the button group sits against
            // the right edge. The sync button is the only one that can be disabled; the other two
            // always forward their taps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Meditation counts appear only when there are meditations. Otherwise the shorter
                // form is used, e.g. "5 of 20 completed" followed by the offline count.
                val statusText = if (totalMeditations > 0) {
                    "$completedCount/$totalChapters studied • 🧘 $meditatedCount meditated • 💾 $downloadedCount offline"
                } else {
                    "$completedCount of $totalChapters completed • 💾 $downloadedCount offline"
                }
                // weight(1f) gives the status text whatever width the buttons leave, so the
                // buttons keep their size and long text wraps to two lines and then ellipsizes.
                Text(
                    text = statusText,
                    color = Slate400,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp),
                )
                // Sync, offline and auto-play mode buttons.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Manual progress sync; disabled while a sync is running.
                    Surface(
                        onClick = onSyncProgressNow,
                        modifier = Modifier.padding(end = 6.dp),
                        shape = RoundedCornerShape(20.dp),
                        color = if (isProgressSyncing) AmberWarning.copy(alpha = 0.2f) else EmeraldDark.copy(alpha = 0.2f),
                        border = BorderStroke(0.5.dp, if (isProgressSyncing) AmberWarning.copy(alpha = 0.6f) else EmeraldPrimary.copy(alpha = 0.5f)),
                        enabled = !isProgressSyncing,
                    ) { syncLabel(isProgressSyncing) }
                    // Highlighted once at least one chapter is downloaded. Grey when the count is
                    // zero.
                    Surface(
                        onClick = onOpenSync,
                        modifier = Modifier.padding(end = 6.dp),
                        shape = RoundedCornerShape(20.dp),
                        color = if (downloadedCount > 0) EmeraldDark.copy(alpha = 0.2f) else Slate700,
                        border = BorderStroke(0.5.dp, if (downloadedCount > 0) EmeraldPrimary.copy(alpha = 0.5f) else Slate600),
                    ) { offlineLabel(downloadedCount) }
                    // Highlighted whenever a multi-track auto-play mode is active. The last button
                    // carries no end padding.
                    Surface(
                        onClick = onOpenAutoSettings,
                        modifier = Modifier,
                        shape = RoundedCornerShape(20.dp),
                        color = if (autoPlayOn) EmeraldDark.copy(alpha = 0.25f) else Slate700,
                        border = BorderStroke(0.5.dp, if (autoPlayOn) EmeraldPrimary.copy(alpha = 0.6f) else Slate600),
                    ) { modeLabel(autoPlayOn, autoPlayQueueMode) }
                }
            }
            // The bar below is 6 dp high and clipped to 3 dp corners, half its height, so its ends
            // are fully round. It draws the progress computed at the top: with totalChapters 0 it
            // is empty, and with 12 of 12 done it is full.
            Spacer(modifier = Modifier.height(10.dp))
            // Stays between 0 and 1 as long as completedCount does not exceed totalChapters.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp)),
                color = EmeraldPrimary,
                trackColor = Slate700,
            )
            // Gap before the toggle row. That row spans the full card width, so a tap anywhere on
            // the line toggles.
            Spacer(modifier = Modifier.height(10.dp))
            // The whole row is clickable so tapping the label toggles the filter too.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggleHideCompleted() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange ignores the new value and calls the same toggle as the row, so
                // hideCompleted must be flipped by the caller or the box never changes.
                Checkbox(
                    checked = hideCompleted,
                    onCheckedChange = { onToggleHideCompleted() },
                    modifier = Modifier.size(24.dp),
                    colors = CheckboxDefaults.colors(
                        checkedColor = EmeraldPrimary,
                        uncheckedColor = Slate600,
                        checkmarkColor = Slate900,
                    ),
                )
                // Gap between the box and the label. It lies inside the clickable row, so tapping
                // it also toggles.
                Spacer(modifier = Modifier.width(8.dp))
                // While hiding, completedCount is shown as the number hidden, which matches only
                // if every completed chapter belongs to this list.
                Text(
                    text = if (hideCompleted) "Hide completed ($completedCount hidden)" else "Hide completed chapters",
                    color = if (hideCompleted) EmeraldPrimary else Slate400,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
