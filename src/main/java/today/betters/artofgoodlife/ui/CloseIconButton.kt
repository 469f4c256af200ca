/*
 * Produces the content for a close button that is always enabled and calls the given callback when
 * tapped.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun CloseIconButton(
    onClose: () -> Unit,
): @Composable () -> Unit = {
  IconButton(
      onClick = onClose,
      modifier = Modifier,
      enabled = true,
  ) {
    // The content description gives screen readers a label for the icon.
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close")
  }
}
