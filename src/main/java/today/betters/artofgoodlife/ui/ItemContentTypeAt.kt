/*
 * Adapts a per-item content-type function to the index-based form lazy lists expect.
 */
package today.betters.artofgoodlife.ui

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
