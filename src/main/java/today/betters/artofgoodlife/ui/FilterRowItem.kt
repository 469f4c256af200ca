/*
 * Builds the horizontal row of filter chips above the chapter list. The key list starts with ALL,
 * then adds part filters for the current book, then five fixed media filters. When a chapter is
 * bookmarked, a pinned chip is inserted at index 1. Every chip reads and writes the same
 * selectedFilter, and the list is rebuilt each time the row's content is composed.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import today.betters.artofgoodlife.data.BookInfo

@Composable
internal fun LazyItemScope.FilterRowItem(
    bookInfo: BookInfo?,
    bookmarkedChapter: Int?,
    selectedFilter: MutableState<String>
) {
    LazyRow(
        modifier = Modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        content = {
            val items = mutableListOf<Pair<String, String>>(
                "ALL" to "All"
            )
            if (bookInfo?.bookId == "stoic-handbook") {
                // The stoic-handbook book gets three fixed part chips, and its parts list is not
                // read.
                items.add("PART_1" to "🌱 Desire (1–17)")
                items.add("PART_2" to "🤝 Action (18–35)")
                items.add("PART_3" to "🧠 Assent (36–52)")
            } else if (bookInfo != null) {
                val parts = bookInfo.parts
                // A null or empty parts list adds no part chips, leaving All followed by the media
                // filters.
                if (parts != null && !parts.isEmpty()) {
                    for (p in parts) {
                        // Keys take the form PART_<n>, so a part numbered 3 gives the key PART_3
                        // and the label Part 3: <title>.
                        items.add("PART_${p.part}" to "Part ${p.part}: ${p.title}")
                    }
                }
            }
            items.addAll(
                listOf<Pair<String, String>>(
                    "MEDITATION" to "🧘 Meditations",
                    "DEBATE" to "🎙️ Debates",
                    "DEEP_DIVE" to "🧠 Deep Dives",
                    "VIDEO" to "🎬 Videos",
                    "SLIDES" to "📊 Slides"
                )
            )
            if (bookmarkedChapter != null) {
                // The pinned chip goes right after "All"
                items.add(
                    1,
                    "BOOKMARKED" to "🔖 Pinned (#$bookmarkedChapter)"
                )
            }
            this.items(
                count = items.size,
                key = null,
                contentType = ItemContentTypeAt(NullItemKey, items)
            ) { index ->
                FilterChipItem(items, selectedFilter, index)
            }
        }
    )
}
