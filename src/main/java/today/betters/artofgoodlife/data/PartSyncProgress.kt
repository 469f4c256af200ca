package today.betters.artofgoodlife.data

/**
 * Download state of one part: [doneChapters] of [totalChapters] chapters fetched.
 */
data class PartSyncProgress(
    val isSyncing: Boolean,
    val doneChapters: Int = 0,
    val totalChapters: Int = 0
)
