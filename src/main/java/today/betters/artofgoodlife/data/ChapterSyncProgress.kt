/*
 * Holds one chapter's download counts. fraction gives 0.75 for 3 of 4 files, and 0 instead of
 * dividing by zero.
 */
package today.betters.artofgoodlife.data

/**
 * Download state of one chapter's media: [doneFiles] of [totalFiles], with the bytes so far.
 */
data class ChapterSyncProgress(
    val isSyncing: Boolean,
    val doneFiles: Int = 0,
    val totalFiles: Int = 0,
    val bytesRead: Long = 0L
) {
    val fraction: Float get() = if (totalFiles > 0) doneFiles.toFloat() / totalFiles else 0f
}
