/*
 * Turns an index into a key by passing that index's chapter to key.
 */
package today.betters.artofgoodlife.ui

import today.betters.artofgoodlife.data.Chapter

internal class ChapterItemKey(
    private val key: (Any) -> Any,
    private val items: List<Chapter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
