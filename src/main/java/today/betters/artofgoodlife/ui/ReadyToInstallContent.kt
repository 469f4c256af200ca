/*
 * Renders the panel shown once an update APK is ready, from an UpdateState that must be
 * ReadyToInstall, and hands the install off to AppUpdater. The canInstall flag changes only what
 * the user sees, an amber hint and a different button label. The button calls installApk with the
 * same file in both cases, so any permission handling happens inside installApk rather than in
 * this composable.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.AppUpdater
import today.betters.artofgoodlife.data.UpdateState
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate900

@Composable
fun ReadyToInstallContent(
    st: UpdateState,
    canInstall: Boolean,
    appUpdater: AppUpdater,
) {
    Column(modifier = Modifier.padding(12.dp)) {
        // The cast throws ClassCastException for any other state, so this may run only while the
        // state is ReadyToInstall.
        val readyState = st as UpdateState.ReadyToInstall
        Text(
            text = "APK ready: v${readyState.remote.versionName} " +
                "(Build ${readyState.remote.versionCode})",
            color = Slate100,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // The hint asks the user to grant the install permission, come back and tap again, so the
        // same button is expected to be pressed a second time.
        if (!canInstall) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Tap below to allow 'Install unknown apps' in Android " +
                    "Settings, then return and tap Install again.",
                color = AmberWarning,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // The click does not check canInstall; it always passes readyState.apkFile to installApk.
        Button(
            onClick = { appUpdater.installApk(readyState.apkFile) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = EmeraldPrimary,
                contentColor = Slate900,
            ),
        ) {
            // A null contentDescription leaves the icon decorative, and the Text beside it carries
            // the button's meaning for accessibility services.
            Icon(
                imageVector = Icons.Default.SystemUpdate,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            // For example, with versionName 2.1 and canInstall true the label is "Install v2.1
            // APK", and otherwise it is the fixed "Allow Installs & Install APK".
            Text(
                text = if (canInstall) "Install v${readyState.remote.versionName} APK"
                else "Allow Installs & Install APK",
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
