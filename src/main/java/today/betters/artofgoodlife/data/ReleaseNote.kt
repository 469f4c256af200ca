package today.betters.artofgoodlife.data

/**
 * One entry of the version history.
 */
data class ReleaseNote(
    val version: String,
    val date: String,
    val title: String,
    val items: List<String>,
    val tags: List<String>
)
