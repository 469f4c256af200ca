/*
 * Offers a one-tap reset of the shared search query.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ChapterListClearSearchButton(searchQuery: MutableState<String>) {
    if (searchQuery.value.isNotEmpty()) {
        // Emptying the query fails the check above, so the button disappears on the next
        // recomposition.
        IconButton(onClick = { searchQuery.value = "" }) {
            ChapterListClearSearchIcon()
        }
    }
}
