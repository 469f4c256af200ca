package today.betters.artofgoodlife.data

/**
 * Root of data.json: the book's metadata and its chapters, read by Gson.
 */
data class BookData(
    val bookInfo: BookInfo,
    val chapters: List<Chapter>
)
