package today.betters.artofgoodlife.data

/**
 * The last thing played or read, stored as JSON under "last_playback". For slide decks the two
 * time fields hold the page index and the page count.
 */
data class PlaybackRecord(
    val artifactId: String,
    val chapterNumber: Int,
    val title: String,
    val mediaType: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
)
