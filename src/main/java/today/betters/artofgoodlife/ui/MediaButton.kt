/*
 * MediaButton draws one fixed-height tappable Surface with a centered row of icon, label and an
 * optional dot. Its fill, border and label color come from two flags, isCompleted and
 * isOfflineAvailable. It keeps no state of its own, so every change of look comes from the caller
 * passing new flag values.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate700

/**
 * Callers give the button its width through modifier, while the height is always set here; both
 * flags default to false, which gives the plain slate button.
 */
@Composable
fun MediaButton(
    icon: String, label: String,
    onClick: () -> Unit,
    isCompleted: Boolean = false,
    isOfflineAvailable: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Compact single-row button: icon, label and an optional offline marker.
    val buttonShape = RoundedCornerShape(10.dp)
    // Completed styling wins over offline. A completed button gets the amber fill and border, and
    // the thin emerald border shows only when the button is offline and not completed.
    Surface(
        onClick = onClick, modifier = modifier.height(38.dp), shape = buttonShape, color = if (isCompleted) AmberWarning.copy(alpha=0.15f) else Slate700,
        border = if (isCompleted) BorderStroke(1.dp, AmberWarning.copy(alpha=0.6f)) else if (isOfflineAvailable) BorderStroke(0.5.dp, EmeraldPrimary.copy(alpha=0.4f)) else null
    ) {
        // Content is centered both ways inside the whole button, with only 2dp of horizontal
        // padding so narrow buttons keep as much room for the label as possible.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon sets no color or line limit of its own, unlike the label beside it, and is
            // drawn half a point larger.
            Text(icon, fontSize = 11.5.sp)
            Spacer(modifier = Modifier.width(2.dp))
            // A single line with ellipsis keeps long labels from wrapping inside the fixed 38dp
            // height.
            Text(label, color = if (isCompleted) AmberWarning else Slate100, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The dot depends only on isOfflineAvailable, so it still marks offline media when the
            // completed amber border replaces the emerald one.
            if (isOfflineAvailable) {
                Spacer(modifier = Modifier.width(2.dp))
                // The dot stays emerald whether or not the button is completed.
                Text("•", color = EmeraldPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
