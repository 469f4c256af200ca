/*
 * Renders a bold, dark label naming the pinned chapter number.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import today.betters.artofgoodlife.ui.theme.Slate900

@Composable
internal fun ChapterListPinnedLabel(
    bookmarkedChapter: Int?,
) {
    // Interpolation prints the value as is, so chapter 7 reads "Pinned #7" and a null argument
    // reads "Pinned #null".
    Text(
        text = "Pinned #$bookmarkedChapter",
        color = Slate900,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
