/*
 * Renders a filter chip's text at a fixed 13 sp size.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun FilterChipLabel(
    label: String
) {
    Text(label, fontSize = 13.sp)
}
