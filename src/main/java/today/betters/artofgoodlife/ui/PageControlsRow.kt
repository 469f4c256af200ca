/*
 * Builds the bottom navigation row as a composable lambda: a Previous button, a page label and a
 * Next button. Both buttons call goToPage with the same shared page index, page count, bitmap
 * state, repository, artifact and chapter, and differ only in the target index they pass. The
 * index and count are read inside the lambda, so each composition takes the enabled states and the
 * label from the latest values.
 */
package today.betters.artofgoodlife.ui

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary

internal fun PageControlsRow(
    currentPageIndex: MutableIntState,
    totalPages: MutableIntState,
    currentBitmap: MutableState<Bitmap?>,
    playbackRepo: PlaybackRepository,
    artifact: Artifact,
    chapter: Chapter,
): @Composable () -> Unit = {
  Row(
      modifier = Modifier
          .fillMaxWidth()
          .padding(horizontal = 16.dp, vertical = 12.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // Previous targets the current index minus one and is enabled only above index 0, so it never
    // passes a negative target to goToPage.
    Button(
        onClick = {
          goToPage(
              totalPages,
              currentPageIndex,
              currentBitmap,
              playbackRepo,
              artifact,
              chapter,
              currentPageIndex.intValue - 1,
          )
        },
        modifier = Modifier,
        enabled = currentPageIndex.intValue > 0,
        border = null,
        colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary),
    ) {
      Text(text = "Previous")
    }
    // The label shows a one-based position, so with index 0 and a count of 0 it reads Page 1 of 0.
    Text(
        text = "Page ${currentPageIndex.intValue + 1} of ${totalPages.intValue}",
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
    // Next is enabled only while the index is below count minus one. With 5 pages, index 4
    // disables it. With a count of 0 and index 0, both buttons are disabled.
    Button(
        onClick = {
          goToPage(
              totalPages,
              currentPageIndex,
              currentBitmap,
              playbackRepo,
              artifact,
              chapter,
              currentPageIndex.intValue + 1,
          )
        },
        modifier = Modifier,
        enabled = currentPageIndex.intValue < totalPages.intValue - 1,
        border = null,
        colors = ButtonDefaults.buttonColors(containerColor = EmeraldPrimary),
    ) {
      Text(text = "Next")
    }
  }
}
