/*
 * Downloads each chapter's artifacts over HTTP into the per-chapter directory from MediaResolver
 * and publishes the results as StateFlows: which chapters are fully offline, per-chapter and
 * per-part progress, and total bytes on disk. Chapter and part jobs run on one IO scope under a
 * SupervisorJob, so one failed job does not cancel the others. Each job is keyed by its number, so
 * a second request while one is active is ignored. Every download or delete ends in
 * refreshStorage, which rescans the disk through MediaResolver instead of tracking state step by
 * step.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import today.betters.artofgoodlife.util.AppLogger
import kotlin.coroutines.coroutineContext

/**
 * Downloads chapter media for offline use, under each artifact's own filename in
 * MediaResolver.getStorageDirectory, and reports which chapters are offline and how much they take.
 */
class MediaSyncManager(
    private val context: Context,
    private val bookRepository: BookRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A finished job stays in its map until a new launch for the same number replaces it or a
     * cancel removes it; only isActive is checked before starting.
     */
    private val chapterJobs = ConcurrentHashMap<Int, Job>()
    private val partJobs = ConcurrentHashMap<Int, Job>()

    private val _downloadedChapters = MutableStateFlow<Set<Int>>(emptySet())
    val downloadedChapters: StateFlow<Set<Int>> = _downloadedChapters.asStateFlow()

    private val _chapterProgress = MutableStateFlow<Map<Int, ChapterSyncProgress>>(emptyMap())
    val chapterProgress: StateFlow<Map<Int, ChapterSyncProgress>> = _chapterProgress.asStateFlow()

    private val _partProgress = MutableStateFlow<Map<Int, PartSyncProgress>>(emptyMap())
    val partProgress: StateFlow<Map<Int, PartSyncProgress>> = _partProgress.asStateFlow()

    private val _totalStorageBytes = MutableStateFlow(0L)
    val totalStorageBytes: StateFlow<Long> = _totalStorageBytes.asStateFlow()

    /**
     * The flows start empty and are filled from disk on the IO scope shortly after construction.
     */
    init {
        scope.launch { refreshStorage() }
    }

    private fun bookSlug(): String = bookRepository.getBookData().bookInfo.bookId

    private fun refreshStorage() {
        val chapters = bookRepository.getChapters()
        _downloadedChapters.value = chapters.filter { MediaResolver.isChapterFullyDownloaded(context, it) }
            .map { it.chapterNumber }.toSet()
        _totalStorageBytes.value = chapters.sumOf { MediaResolver.getChapterDownloadedBytes(context, it) }
    }

    /** Starts downloading every artifact of [chapter]; [onResult] gets false when a file fails, nothing when cancelled. */
    fun syncChapter(chapter: Chapter, onResult: (Boolean) -> Unit = {}) {
        // A repeat call while this chapter's job is still active returns at once, and its onResult
        // is never called.
        if (chapterJobs[chapter.chapterNumber]?.isActive == true) return
        chapterJobs[chapter.chapterNumber] = scope.launch {
            onResult(downloadChapter(chapter))
        }
    }

    fun cancelChapterSync(chapterNumber: Int) {
        chapterJobs.remove(chapterNumber)?.cancel()
    }

    fun deleteChapterMedia(chapter: Chapter, onDone: (() -> Unit)? = null) {
        cancelChapterSync(chapter.chapterNumber)
        scope.launch {
            deleteFiles(chapter)
            refreshStorage()
            onDone?.invoke()
        }
    }

    fun syncPart(partNumber: Int) {
        if (partJobs[partNumber]?.isActive == true) return
        partJobs[partNumber] = scope.launch {
            val chapters = bookRepository.getChaptersForPart(partNumber)
            try {
                chapters.forEachIndexed { i, chapter ->
                    _partProgress.update { it + (partNumber to PartSyncProgress(true, i, chapters.size)) }
                    // Chapters that are already fully offline are skipped. Progress is published
                    // before each chapter, so three chapters read 0, 1 and 2 of 3 and never 3 of
                    // 3, because the finally removes the entry.
                    if (chapter.chapterNumber !in _downloadedChapters.value) downloadChapter(chapter)
                }
            } finally {
                // This also runs on cancel or failure, so no part is left marked as syncing.
                _partProgress.update { it - partNumber }
            }
        }
    }

    fun cancelPartSync(partNumber: Int) {
        partJobs.remove(partNumber)?.cancel()
    }

    fun deletePartMedia(partNumber: Int) {
        cancelPartSync(partNumber)
        scope.launch {
            bookRepository.getChaptersForPart(partNumber).forEach { deleteFiles(it) }
            refreshStorage()
        }
    }

    fun cancelAll() {
        // ConcurrentHashMap key views allow removal during iteration, so each cancel can drop its
        // own entry while the loop is running.
        chapterJobs.keys.forEach { cancelChapterSync(it) }
        partJobs.keys.forEach { cancelPartSync(it) }
    }

    private suspend fun downloadChapter(chapter: Chapter): Boolean {
        val number = chapter.chapterNumber
        // Artifacts with no filename are neither downloaded nor counted in totalFiles.
        val artifacts = chapter.artifacts.filter { !it.filename.isNullOrEmpty() }
        var bytes = 0L
        _chapterProgress.update { it + (number to ChapterSyncProgress(true, 0, artifacts.size)) }
        return try {
            val dir = MediaResolver.getStorageDirectory(context, bookSlug(), number)
            artifacts.forEachIndexed { i, artifact ->
                if (!MediaResolver.isOfflineAvailable(context, number, artifact)) {
                    val url = MediaResolver.getRemoteDownloadUrl(artifact, bookSlug(), number)
                    // While a file is downloading, bytesRead is the total of earlier files plus
                    // this file so far. After a 1,000-byte file, 200 bytes into the next one
                    // reports 1,200, with doneFiles still at the index of the file in progress.
                    bytes += download(url, File(dir, artifact.filename!!)) { read ->
                        _chapterProgress.update { it + (number to ChapterSyncProgress(true, i, artifacts.size, bytes + read)) }
                    }
                }
                _chapterProgress.update { it + (number to ChapterSyncProgress(true, i + 1, artifacts.size, bytes)) }
            }
            AppLogger.i(TAG, "Chapter $number offline: ${artifacts.size} files, $bytes bytes fetched")
            true
        } catch (e: CancellationException) {
            AppLogger.i(TAG, "Chapter $number download cancelled")
            throw e
        } catch (e: Exception) {
            // Any other failure stops at the failing file. Files fetched earlier stay on disk, and
            // the result is false.
            AppLogger.e(TAG, "Chapter $number download failed", e)
            false
        } finally {
            // This always clears the chapter's progress entry and rescans the disk, so
            // downloadedChapters and the storage total also reflect partial downloads.
            _chapterProgress.update { it - number }
            refreshStorage()
        }
    }

    /** Fetches [url] into [target] through a .part file that is renamed only when complete. */
    private suspend fun download(url: String, target: File, onBytes: (Long) -> Unit): Long {
        val part = File(target.parentFile, target.name + ".part")
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 60_000
            if (conn.responseCode !in 200..299) throw IOException("HTTP ${conn.responseCode} for $url")
            var read = 0L
            conn.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        // Checked once per 16 KB buffer, so a cancel stops the loop within one
                        // read, and the finally removes the partial file.
                        coroutineContext.ensureActive()
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        read += n
                        onBytes(read)
                    }
                }
            }
            if (!part.renameTo(target)) throw IOException("Cannot write ${target.name}")
            return read
        } finally {
            // After a successful rename the .part file no longer exists, so this delete only
            // matters when an exception left a partial file behind.
            part.delete()
            conn.disconnect()
        }
    }

    private fun deleteFiles(chapter: Chapter) {
        for (artifact in chapter.artifacts) {
            // Keeps deleting whatever getLocalFile returns until it returns null or a delete
            // fails, so a failed delete cannot loop forever.
            while (true) {
                val file = MediaResolver.getLocalFile(context, chapter.chapterNumber, artifact.filename) ?: break
                if (!file.delete()) break
            }
        }
        AppLogger.i(TAG, "Chapter ${chapter.chapterNumber} offline media removed")
    }

    private companion object {
        const val TAG = "MEDIA_SYNC"
    }
}
