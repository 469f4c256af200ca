package today.betters.artofgoodlife.data

/**
 * One media item of a chapter. [type] is "AUDIO", "MEDITATION", "VIDEO" or "SLIDE_DECK"; [url]
 * is empty when the file is fetched by [filename] from the media host.
 */
data class Artifact(
    val id: String,
    val title: String,
    val type: String,
    val filename: String? = null,
    val remoteUrl: String? = null,
    val url: String = "",
    val assetPath: String? = null
)
