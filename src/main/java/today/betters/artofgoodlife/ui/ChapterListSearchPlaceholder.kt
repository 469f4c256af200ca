/*
 * Builds the search hint from the chapter count, e.g. 40 chapters reads "Search 40 chapters or
 * mental models...".
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.Slate400

@Composable
internal fun ChapterListSearchPlaceholder(
    chapters: List<Chapter>,
) {
    Text(text = "Search ${chapters.size} chapters or mental models...", color = Slate400)
}
