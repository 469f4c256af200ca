/*
 * Shows the app's update and release-history sheet by combining the updater's live state with the
 * bundled changelog. The installed version and the app name are read once and remembered per
 * context. The updater's state flow is collected as Compose state, and each state variant picks
 * its own status panel. Tapping the check control starts a new check unless a check or download is
 * already running. Below the panel, a lazy list draws every release note as a card. A card gets
 * highlighted when isInstalledReleaseNote matches it to the installed version name and package.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.R
import today.betters.artofgoodlife.data.AppUpdater
import today.betters.artofgoodlife.data.Changelog
import today.betters.artofgoodlife.data.ReleaseNote
import today.betters.artofgoodlife.data.UpdateState
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate600
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * The updater defaults to the application-wide instance, so callers normally pass only onDismiss.
 * The same onDismiss runs for a swipe or outside tap on the sheet and for the close button in the
 * title row.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ChangelogSheet(updater: AppUpdater = GoodLifeApp.instance.appUpdater, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // runCatching turns any exception from the string lookup into the fallback "App", so the title
    // always has a name to show.
    val appName = remember(context) {
        runCatching { context.getString(R.string.app_name) }.getOrDefault("App")
    }
    // Keyed on context, so the installed version is read once and reused on every recomposition
    // driven by state changes. The version badge and the card highlighting both use this single
    // value.
    val installedInfo = remember(context) { updater.getInstalledVersion() }
    // Each new value emitted by the updater's state flow triggers a recomposition, which switches
    // the status panel and the button look below.
    val state by updater.state.collectAsState()
    // Busy covers both the checking and downloading states. While busy, the check control ignores
    // taps and draws its icon and label in the dimmed colour.
    val isBusy = state is UpdateState.Checking || state is UpdateState.Downloading

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = Slate900,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        // The column takes at most 88% of the sheet's available height, and the lazy list at the
        // bottom fills whatever that leaves. The header and status panel keep their natural size
        // while the release list scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxHeight(0.88f)
        ) {
            // ── Title row (single line — ellipsize long app names) ──────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) gives the icon and title all the width the close button does not
                // need. A long app name is then cut off with an ellipsis instead of pushing the
                // button off the row.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        Icons.Default.HistoryEdu,
                        "Updates",
                        Modifier.size(22.dp),
                        EmeraldPrimary
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "$appName Updates",
                        color = Slate100,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, "Close", tint = Slate400)
                }
            }

            Spacer(Modifier.height(6.dp))

            // ── Installed version + check update button ─────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // fill = false lets the badge shrink when space is tight but never stretch. The
                // check control to its right therefore keeps its full width.
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = EmeraldPrimary.copy(alpha = 0.16f),
                    border = BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.55f)),
                    modifier = Modifier.weight(1f, fill = false).padding(end = 8.dp)
                ) {
                    InstalledVersionContent(installedInfo)
                }

                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = !isBusy) {
                            // The clickable is disabled while busy, so this call cannot fire a
                            // second time during a running check or download.
                            updater.checkForUpdate(false)
                        }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The spinner replaces the refresh icon only while checking. During a download
                    // the refresh icon stays visible but takes the dimmed tint from isBusy.
                    if (state is UpdateState.Checking) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = EmeraldPrimary,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            Icons.Default.Refresh,
                            "Check Update",
                            modifier = Modifier.size(16.dp),
                            tint = if (isBusy) Slate600 else EmeraldPrimary
                        )
                    }
                    Spacer(Modifier.width(5.dp))
                    Text(
                        text = if (state is UpdateState.Checking) "Checking..." else "Check Update",
                        color = if (isBusy) Slate600 else EmeraldPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // Binding the state to s lets each branch read its variant's fields through a smart
            // cast. Every state gets exactly one panel, including the idle, checking and
            // up-to-date states, which show only a line of text.
            when (val s = state) {
                is UpdateState.Idle -> {
                    Text("Tap Check Update to check for a newer APK release.", color = Slate400, fontSize = 13.sp)
                }
                is UpdateState.Checking -> {
                    Text("Checking for latest release...", color = Slate400, fontSize = 13.sp)
                }
                is UpdateState.UpToDate -> {
                    Text("You are on the latest version.", color = Slate400, fontSize = 13.sp)
                }
                is UpdateState.UpdateAvailable -> {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = EmeraldPrimary.copy(alpha = 0.14f),
                        border = BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.6f)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        UpdateAvailableContent(s, updater)
                    }
                }
                is UpdateState.Downloading -> {
                    // Dividing by 1024 * 1024 gives mebibytes; for example, 5,242,880 bytes
                    // becomes 5.0. The percentage is truncated, not rounded, so a fraction of
                    // 0.437 shows as 43.
                    val downloadedMbs = s.bytesRead.toFloat() / (1024 * 1024)
                    val totalMbs = s.totalBytes.toFloat() / (1024 * 1024)
                    val percent = (s.progressFraction * 100).toInt()

                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Slate800,
                        border = BorderStroke(1.dp, Slate700),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        DownloadingContent(s, percent, downloadedMbs, totalMbs)
                    }
                }
                is UpdateState.ReadyToInstall -> {
                    // The install-permission check runs on each recomposition in this state. If
                    // the user grants the permission in system settings, a later recomposition
                    // passes the new result to the panel.
                    val hasInstallPermission = updater.canRequestPackageInstalls()
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = EmeraldPrimary.copy(alpha = 0.14f),
                        border = BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.6f)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        ReadyToInstallContent(s, hasInstallPermission, updater)
                    }
                }
                is UpdateState.Error -> {
                    // The error panel uses fixed dark-red colours rather than the theme's slate
                    // and emerald colours.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF3F1D1D),
                        border = BorderStroke(1.dp, Color(0xFFEF4444).copy(alpha = 0.5f)),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        ErrorContent(s, updater)
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // ── Scrollable release list (fills remaining height) ──────────
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Each release is checked separately against the installed version name and the
                // package name. A card is highlighted when its note matches exactly, or when it is
                // the matching edition entry of the installed version.
                items(Changelog.RELEASES) { release ->
                    ReleaseCard(
                        release,
                        isInstalledReleaseNote(context.packageName, installedInfo.versionName, release.version)
                    )
                }
                // Trailing space below the last card
                item { Spacer(Modifier.height(40.dp)) }
            }
        }
    }
}

/**
 * Tells whether a release note belongs to the installed version.
 * A note matches when its version equals the installed version name, or when it starts with
 * the installed version name followed by a space and, for known packages, carries that
 * app's edition marker (case-insensitive).
 */
private fun isInstalledReleaseNote(packageName: String, installedVersionName: String, noteVersion: String): Boolean {
    // An exact match wins even if the installed build has an edition marker, so a plain note like
    // "2.1.0" is highlighted for every package that reports "2.1.0".
    if (noteVersion == installedVersionName) return true
    // The trailing space keeps version names that merely share a prefix apart. With "2.1.0 " as
    // the prefix, a note "2.1.01" is rejected, while "2.1.0 (Vibe)" passes on to the edition
    // check.
    val prefix = "$installedVersionName "
    if (!noteVersion.startsWith(prefix)) return false

    // Some markers are cut short, such as "(Stoic" and "(Scrum". These match any edition label
    // that begins with that word, whatever the rest of the label says.
    val editionMarker = when (packageName) {
        "today.betters.stoichandbook" -> "(Stoic"
        "today.betters.detailedfieldguide" -> "(Detailed Field Guide)"
        "today.betters.thinkagain" -> "(Think Again)"
        "today.betters.vibe" -> "(Vibe)"
        "today.betters.fieldguide" -> "(Field Guide)"
        "today.betters.mostimportantthing" -> "(Marks"
        "today.betters.howtothink" -> "(How to Think)"
        "today.betters.scrummastery" -> "(Scrum"
        else -> null
    }
    // For an unlisted package, any note with the right version followed by a space counts as
    // installed. For a listed one, the marker must appear somewhere in the note, ignoring case.
    // For example, with installed "2.1.0", the note "2.1.0 (vibe)" matches for the vibe package
    // but not for the field guide package.
    return editionMarker == null || noteVersion.contains(editionMarker, ignoreCase = true)
}

/**
 * Draws one release note as a card. isCurrent changes the border, fill and version colour, tints
 * the bullets, and adds an "Installed" badge next to the version.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ReleaseCard(note: ReleaseNote, isCurrent: Boolean) {
    val highlightBorder = if (isCurrent) EmeraldPrimary.copy(alpha = 0.6f) else Slate700
    val surfaceColor = if (isCurrent) Slate800 else Color(0xFF161F30)

    // The version text is split at its first space. "1.4.0 (Field Guide)" gives "1.4.0" and
    // "(Field Guide)", while "1.4.0" gives "1.4.0" and an empty suffix, because substringAfter
    // returns the given default when there is no space.
    val cleanVersion = note.version.substringBefore(" ").trim()
    val editionSuffix = note.version.substringAfter(" ", "").trim()

    Surface(
        shape = RoundedCornerShape(12.dp),
        color = surfaceColor,
        border = BorderStroke(1.dp, highlightBorder),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // ── Version & Edition header ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Left side version badges (capped width)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.weight(1f, fill = false).padding(end = 8.dp)
                ) {
                    // Only the part before the first space is shown here, so edition text never
                    // appears in the bold version label.
                    Text(
                        text = "v$cleanVersion",
                        color = if (isCurrent) EmeraldPrimary else Slate100,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )

                    // The badge sits inside the width-capped left row, so on a narrow card it
                    // competes for space with the version text, not with the date.
                    if (isCurrent) {
                        Spacer(Modifier.width(8.dp))
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = EmeraldPrimary.copy(alpha = 0.16f),
                            border = BorderStroke(0.8.dp, EmeraldPrimary.copy(alpha = 0.5f))
                        ) {
                            Text(
                                text = "Installed",
                                color = EmeraldPrimary,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                    }
                }

                // Right side date
                Text(
                    text = note.date,
                    color = Slate400,
                    fontSize = 11.sp,
                    maxLines = 1
                )
            }

            // Edition label, shown without its surrounding parentheses
            if (editionSuffix.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                // removeSurrounding strips the parentheses only when both are present. "(Vibe)"
                // becomes "Vibe", but "(Vibe" is shown as it is.
                val cleanedEdition = editionSuffix.removeSurrounding("(", ")")
                Text(
                    text = cleanedEdition,
                    color = Slate400,
                    fontSize = 11.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(Modifier.height(6.dp))

            // ── Summary title ──
            Text(
                text = note.title,
                color = Slate100,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )

            Spacer(Modifier.height(8.dp))

            // ── Bullets ──
            note.items.forEach { point ->
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 2.dp)
                ) {
                    // The bullet is a separate Text inside the row, so when a long point wraps,
                    // its later lines line up under the point's text and not under the bullet.
                    Text(
                        text = "•",
                        color = if (isCurrent) EmeraldPrimary else Slate400,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(end = 6.dp)
                    )
                    Text(
                        text = point,
                        color = Slate100,
                        fontSize = 12.sp,
                        lineHeight = 16.sp
                    )
                }
            }

            // ── Category chips row ──
            if (note.tags.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // FlowRow moves chips onto new lines when they run past the card's width. It needs
                // the ExperimentalLayoutApi opt-in declared on this function.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Tags are drawn in list order, each in its own small outlined surface.
                    // Duplicate tags produce duplicate chips.
                    note.tags.forEach { tag ->
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Slate900,
                            border = BorderStroke(0.5.dp, Slate700)
                        ) {
                            TagLabel(tag)
                        }
                    }
                }
            }
        }
    }
}
