package today.betters.artofgoodlife.data

/**
 * Version information published remotely for one book.
 *
 * [releaseDate] is kept as plain text.
 */
data class RemoteVersionInfo(
    val bookId: String,
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val releaseDate: String = "",
    val title: String = "",
    val notes: List<String> = emptyList()
)
