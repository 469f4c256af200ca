/*
 * Produces the top bar's action content as a RowScope lambda: one button asks for landscape
 * orientation and the other copies the current slide. The bitmap and page index are shared states
 * that are read at tap time, so a copy always uses the slide that is on screen.
 */
package today.betters.artofgoodlife.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary

/**
 * If the activity is null, the landscape button still shows, but a tap does nothing because the
 * orientation is set only through a non-null activity.
 */
internal fun TopBarActions(
    activity: Activity?,
    context: Context,
    chapter: Chapter,
    currentBitmap: MutableState<Bitmap?>,
    currentPageIndex: MutableIntState,
): @Composable RowScope.() -> Unit = {
  IconButton(
      onClick = { activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
  ) {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Landscape")
  }
  FilledTonalButton(
      onClick = {
        copySlideToClipboard(
            context,
            currentBitmap.value,
            chapter.chapterNumber,
            currentPageIndex.intValue + 1,
        )
      },
      modifier = Modifier.padding(end = 8.dp),
      enabled = true,
      shape = RoundedCornerShape(size = 10.dp),
      colors = ButtonDefaults.filledTonalButtonColors(
          containerColor = EmeraldPrimary.copy(alpha = 0.2f),
          contentColor = EmeraldPrimary,
      ),
      border = null,
  ) {
    // The bitmap passed to copySlideToClipboard may be null. The page number is one-based, so
    // index 0 is sent as slide 1.
    Text(text = "Copy")
  }
}
