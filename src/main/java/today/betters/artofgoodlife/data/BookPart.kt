package today.betters.artofgoodlife.data

/**
 * One part of the book. A chapter bound of zero or less means the week bound applies.
 */
data class BookPart(
    val part: Int,
    val title: String,
    val startChapter: Int = 0,
    val endChapter: Int = 0,
    val startWeek: Int = 0,
    val endWeek: Int = 0
)
