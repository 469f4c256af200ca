/*
 * Turns an index into a content type by passing that index's chapter to contentType.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ChapterItemContentType(
    private val contentType: (Any) -> Any,
    private val items: List<Chapter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
