package today.betters.artofgoodlife.ui

// Content type for list items when none is given: always null.
internal object NoContentType : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item, null included, maps alike.
     */
    override fun invoke(item: Any?): Nothing? = null
}
