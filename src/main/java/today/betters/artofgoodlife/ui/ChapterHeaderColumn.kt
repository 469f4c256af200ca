/*
 * Builds the two-line header as a composable lambda from a chapter and two shared counters. The
 * counters are passed as MutableIntState rather than plain ints, so their values are read each
 * time the lambda composes, and the text follows page changes made elsewhere.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100

// Title content of the viewer's top bar: chapter name and slide position.
internal fun ChapterHeaderColumn(
    chapter: Chapter,
    currentPageIndex: MutableIntState,
    totalPages: MutableIntState,
): @Composable () -> Unit = {
  Column(modifier = Modifier) {
    Text(
        text = "Chapter ${chapter.chapterNumber}: ${chapter.title}",
        color = Slate100,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
    // The index is zero-based, so index 2 of 10 pages reads 3 / 10.
    Text(
        text = "Slide Deck (${currentPageIndex.intValue + 1} / ${totalPages.intValue})",
        color = EmeraldPrimary,
        fontSize = 12.sp,
    )
  }
}
