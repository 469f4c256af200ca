/*
 * Maps a list index to a key by applying key to that item.
 */
package today.betters.artofgoodlife.ui

internal class ItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
