/*
 * Each composable renders one state of the update flow: the installed version as a pill, an
 * available update with its notes and a download button, or an error with a retry button. The two
 * action buttons call straight into AppUpdater, which moves the state on. UpdateAvailableContent
 * and ErrorContent take the general UpdateState and cast it themselves, so the caller must choose
 * between them by state type.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.AppUpdater
import today.betters.artofgoodlife.data.InstalledVersionInfo
import today.betters.artofgoodlife.data.UpdateState
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate900

// Pieces of ChangelogSheet: the installed version pill, the update offer, the error panel and
// the release tags.

@Composable
internal fun InstalledVersionContent(info: InstalledVersionInfo) {
    // Uses the same size, weight, single line and padding as PillText but is always emerald.
    Text(
        text = "Installed v${info.versionName} (Build ${info.versionCode})",
        color = EmeraldPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/** st must be UpdateState.UpdateAvailable, or the cast throws. */
@Composable
internal fun UpdateAvailableContent(st: UpdateState, updater: AppUpdater) {
    val remote = (st as UpdateState.UpdateAvailable).remote
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = "Update available: v${remote.versionName} (Build ${remote.versionCode})",
            color = Slate100,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // A blank title adds no line at all; the notes each get their own bullet line, and an
        // empty notes list adds nothing.
        if (remote.title.isNotEmpty()) {
            Text(remote.title, color = EmeraldPrimary, fontSize = 12.sp)
        }
        remote.notes.forEach { note -> Text("• $note", color = Slate400, fontSize = 12.sp) }
        Spacer(Modifier.height(10.dp))
        // The press only hands remote to the updater; this composable keeps no download state of
        // its own.
        Button(
            onClick = { updater.downloadAndInstall(remote) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary, contentColor = Slate900),
        ) {
            Text("Download v${remote.versionName}", fontWeight = FontWeight.Bold)
        }
    }
}

/** st must be UpdateState.Error. Retry downloads again when the failed version is known, else checks again. */
@Composable
internal fun ErrorContent(st: UpdateState, updater: AppUpdater) {
    val error = st as UpdateState.Error
    Column(modifier = Modifier.padding(12.dp)) {
        Text(error.message, color = Color(0xFFFCA5A5), fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = {
                val remote = error.remote
                if (remote != null) updater.downloadAndInstall(remote) else updater.checkForUpdate(false)
            },
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444), contentColor = Slate100),
        ) {
            Text("Retry", fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun TagLabel(tag: String) {
    // Smaller and tighter than PillText, at 10 sp with 6dp by 2dp padding, in grey.
    Text(tag, color = Slate400, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
}
