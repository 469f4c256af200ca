/*
 * Item function that ignores its argument and always returns null.
 */
package today.betters.artofgoodlife.ui

internal object NullItemKey : (Any) -> Nothing? {
    override operator fun invoke(it: Any): Nothing? {
        return null
    }
}
