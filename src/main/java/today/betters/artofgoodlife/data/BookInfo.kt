package today.betters.artofgoodlife.data

/**
 * Book metadata. [parts] may be absent from data.json, so it defaults to empty.
 */
data class BookInfo(
    val bookId: String,
    val title: String,
    val subtitle: String?,
    val author: String,
    val totalChapters: Int,
    val parts: List<BookPart> = emptyList()
)
