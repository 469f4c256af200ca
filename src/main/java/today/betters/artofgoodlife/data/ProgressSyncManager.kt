/*
 * Keeps reading progress for the current book in step with a remote sync endpoint, using plain
 * HTTP GET and POST calls run on an IO-bound coroutine scope. A pull fetches the server's JSON
 * and, where the response nests books, narrows it to the current book. It then parses the
 * completion sets, timestamp, focus chapter and flags, and passes them to PlaybackRepository to
 * merge. If the device still holds progress or a bookmark the server lacks, the pull schedules a
 * debounced push. A push sends the full local state marked with replace=true and the device's
 * current time. Both paths share the isSyncing, lastSyncedAt and syncError flows, which callers
 * observe for status.
 */
package today.betters.artofgoodlife.data

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import today.betters.artofgoodlife.util.AppLogger

/**
 * Owns its own coroutine scope, so pulls and pushes it launches keep running after the caller that
 * started them goes away.
 */
class ProgressSyncManager(
    private val context: Context,
    private val bookRepository: BookRepository,
    private val playbackRepository: PlaybackRepository
) {
    /**
     * SupervisorJob keeps the scope alive after a failed child, so one crashed launch does not
     * cancel later pushes or pulls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson = Gson()

    /**
     * Handle of the latest debounced push; schedulePush cancels it before replacing it, so a call
     * made inside the delay window supersedes the earlier push instead of adding another.
     */
    private var pushJob: Job? = null

    /**
     * Set true on entry to pullAndMerge or pushState and cleared in their finally blocks, so error
     * paths reset it too.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    /**
     * Wall-clock millis of the last successful pull or push; stays null until the first success.
     */
    private val _lastSyncedAt = MutableStateFlow<Long?>(null)
    val lastSyncedAt: StateFlow<Long?> = _lastSyncedAt.asStateFlow()

    /**
     * Cleared at the start of each pull or push, so after a successful call it is null.
     */
    private val _syncError = MutableStateFlow<String?>(null)
    val syncError: StateFlow<String?> = _syncError.asStateFlow()

    /**
     * Falls back to "stoic-handbook" when the book id is empty; the result picks the base URL,
     * selects the nested book in a pull and tags the push payload.
     */
    private fun getBookId(): String {
        val id = bookRepository.getBookData().bookInfo.bookId
        return if (id.isNotEmpty()) id else "stoic-handbook"
    }

    /**
     * A non-null server URL setting overrides the table; otherwise the book id picks a fixed host,
     * and any id not listed goes to the else branch.
     */
    fun getSyncBaseUrl(): String {
        serverUrlSetting(context)?.let { return it }
        return when (getBookId()) {
            "think-again" -> "https://companion-a.example"
            "how-to-think", "think-more" -> "https://companion-b.example"
            "scrum-mastery" -> "https://companion-c.example"
            "art-of-good-life" -> "https://companion-d.example"
            "vibe" -> "https://companion-e.example"
            "most-important-thing" -> "https://companion-f.example"
            "art-of-thinking-clearly" -> "https://companion-g.example"
            "detailed-stoic-field-guide" -> "https://companion-h.example"
            "stoic-field-guide" -> "https://companion-i.example"
            else -> "https://companion-j.example"
        }
    }

    /**
     * Returns the fixed default string when "sync_passcode" is absent from the
     * "good_life_playback" preferences.
     */
    private fun getPasscode(): String {
        val prefs = context.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
        return prefs.getString("sync_passcode", "YOUR_SYNC_PASSCODE") ?: "YOUR_SYNC_PASSCODE"
    }

    /**
     * Debounced push of the local progress; a pending push is cancelled and rescheduled.
     */
    fun schedulePush(delayMs: Long = 500) {
        // Five calls made 100 ms apart therefore yield a single push, 500 ms after the last call.
        pushJob?.cancel()
        pushJob = scope.launch {
            delay(delayMs)
            pushState()
        }
    }

    /**
     * pullAndMerge logic:
     * Fetches remote progress and merges it into the local state.
     */
    fun pullAndMergeAsync(onComplete: ((Boolean) -> Unit)? = null) {
        // onComplete is invoked on an IO dispatcher thread, so callers touching UI must switch
        // threads themselves.
        scope.launch {
            val success = pullAndMerge()
            onComplete?.invoke(success)
        }
    }

    /**
     * Returns true on a merged pull and also on a non-object JSON body, where nothing is merged;
     * returns false on a non-2xx status, a disallowed content type or any exception.
     */
    suspend fun pullAndMerge(): Boolean = withContext(Dispatchers.IO) {
        _isSyncing.value = true
        _syncError.value = null

        var conn: HttpURLConnection? = null
        try {
            // 1. Construct & log URL (the passcode is kept out of the log)
            val baseUrl = getSyncBaseUrl()
            val passcode = getPasscode()
            // The passcode travels URL-encoded in the query string; pushState builds the same URL.
            val urlString = "$baseUrl/api/sync?code=${URLEncoder.encode(passcode, "UTF-8")}"
            AppLogger.i("PROGRESS_SYNC", "Pulling progress from $baseUrl/api/sync")

            val url = URL(urlString)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("User-Agent", "BetterNotebookLM-Android/1.0")

            // Reading responseCode sends the request and blocks until the status line arrives or
            // the 15 s timeouts expire.
            val responseCode = conn.responseCode
            if (responseCode !in 200..299) {
                val msg = "HTTP $responseCode: ${conn.responseMessage}"
                _syncError.value = msg
                AppLogger.e("PROGRESS_SYNC", "Pull failed: $msg")
                return@withContext false
            }

            // 2. Defend against non-JSON responses
            val contentType = conn.contentType ?: ""
            // A missing Content-Type passes, as does any value containing either allowed type, for
            // example "text/plain; charset=utf-8".
            if (contentType.isNotEmpty() && !contentType.contains("application/json") && !contentType.contains("text/plain")) {
                val msg = "Server returned non-JSON content: $contentType"
                _syncError.value = msg
                AppLogger.e("PROGRESS_SYNC", "Pull failed: $msg")
                return@withContext false
            }

            val responseJson = conn.inputStream.use { input ->
                InputStreamReader(input, Charsets.UTF_8).use { reader ->
                    JsonParser.parseReader(reader)
                }
            }

            // A JSON null or array counts as success but leaves lastSyncedAt unchanged and
            // schedules no push.
            if (!responseJson.isJsonObject) {
                AppLogger.w("PROGRESS_SYNC", "Empty or invalid response from sync")
                return@withContext true
            }

            var root = responseJson.asJsonObject
            val bookIdKey = getBookId()

            // Support multiple server JSON root types
            if (root.has("books") && root["books"].isJsonObject) {
                val booksObj = root.getAsJsonObject("books")
                if (booksObj.has(bookIdKey) && booksObj[bookIdKey].isJsonObject) {
                    root = booksObj.getAsJsonObject(bookIdKey)
                }
            }

            // 3. Parse completed keys robustly
            val remoteCompletedChapters = mutableSetOf<Int>()
            // Only keys whose value reads as true are kept, and non-numeric keys are skipped:
            // {"3":true,"4":false,"x":true} gives {3}. A null or object value makes asBoolean
            // throw, which sends the whole pull to the catch block.
            if (root.has("completed_chapters") && root["completed_chapters"].isJsonObject) {
                val ccMap = root.getAsJsonObject("completed_chapters")
                for (key in ccMap.keySet()) {
                    if (ccMap[key].asBoolean) {
                        key.toIntOrNull()?.let { remoteCompletedChapters.add(it) }
                    }
                }
            }

            val remoteCompletedMeditations = mutableSetOf<Int>()
            if (root.has("completed_meditations") && root["completed_meditations"].isJsonObject) {
                val cmMap = root.getAsJsonObject("completed_meditations")
                for (key in cmMap.keySet()) {
                    if (cmMap[key].asBoolean) {
                        key.toIntOrNull()?.let { remoteCompletedMeditations.add(it) }
                    }
                }
            }

            // 4. Handle update timestamp; an unparsable value counts as 0
            val remoteUpdatedAt = if (root.has("updated_at") && !root["updated_at"].isJsonNull) {
                try {
                    root["updated_at"].asLong
                } catch (e: Exception) {
                    0L
                }
            } else if (root.has("timestamp") && !root["timestamp"].isJsonNull) {
                try {
                    root["timestamp"].asLong
                } catch (e: Exception) {
                    0L
                }
            } else {
                0L
            }

            // 5. Parse focus_chapter, which can be string or integer safely
            val remoteFocusChapter = if (root.has("focus_chapter") && !root["focus_chapter"].isJsonNull) {
                try {
                    val str = root["focus_chapter"].asString
                    if (str.isEmpty() || str == "null" || str == "0") null else str.toIntOrNull()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            // Null when the key is absent or unreadable, kept distinct from an explicit false.
            val remoteHideCompleted = if (root.has("hide_completed") && !root["hide_completed"].isJsonNull) {
                try {
                    root["hide_completed"].asBoolean
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            // Defaults to false when absent or unreadable.
            val replace = if (root.has("replace") && !root["replace"].isJsonNull) {
                try {
                    root["replace"].asBoolean
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }

            // Local state before merging, used to decide whether a push is needed afterwards
            val localChaptersBefore = playbackRepository.getCompletedChapters()
            val localMeditationsBefore = playbackRepository.getCompletedMeditations()
            val localUpdatedAt = playbackRepository.getProgressUpdatedAt()
            // Replace counts as overriding local progress only when the remote data is at least as
            // new: remote 1000 against local 1500 gives false. mergeRemoteProgress still receives
            // the raw flag.
            val remoteReplacesLocal = replace && remoteUpdatedAt >= localUpdatedAt

            playbackRepository.mergeRemoteProgress(
                remoteCompletedChapters,
                remoteCompletedMeditations,
                remoteFocusChapter,
                remoteHideCompleted,
                remoteUpdatedAt,
                replace
            )

            _lastSyncedAt.value = System.currentTimeMillis()
            AppLogger.i("PROGRESS_SYNC", "Pull successful: remote chapters=${remoteCompletedChapters.size}, local had=${localChaptersBefore.size}, replace=$replace")

            // 6. Push back when the device holds progress the server lacks (unless the remote
            // state replaced it) or when the local bookmark is newer than the remote data.
            val localBookmarkUpdatedAt = playbackRepository.getBookmarkUpdatedAt()
            // Local {1,2} against remote {1} without an overriding replace triggers a push; with
            // an overriding replace, local extras do not.
            val hasExtraLocalProgress = !remoteReplacesLocal &&
                (localChaptersBefore.any { it !in remoteCompletedChapters } ||
                    localMeditationsBefore.any { it !in remoteCompletedMeditations })
            // Compared with remoteUpdatedAt, so a remote time of 0 lets any positive bookmark time
            // trigger a push.
            val hasNewerLocalBookmark = localBookmarkUpdatedAt > remoteUpdatedAt

            if (hasExtraLocalProgress || hasNewerLocalBookmark) {
                AppLogger.i("PROGRESS_SYNC", "Local has extra progress or newer bookmark; scheduling push to Cloudflare KV")
                // Goes through schedulePush, so it cancels any pending push and fires 200 ms
                // later, after this pull has returned.
                schedulePush(200) // quick debounced push
            }
            return@withContext true
        } catch (e: Exception) {
            val msg = e.message ?: "Sync pull error"
            _syncError.value = msg
            AppLogger.e("PROGRESS_SYNC", "Exception pulling progress: $msg", e)
            return@withContext false
        } finally {
            // Runs on every exit, including the early returns and the catch path.
            _isSyncing.value = false
            conn?.disconnect()
        }
    }

    /**
     * pushState logic:
     * Pushes local playback progress to the remote server.
     */
    suspend fun pushState(): Boolean = withContext(Dispatchers.IO) {
        _isSyncing.value = true
        _syncError.value = null

        var conn: HttpURLConnection? = null
        try {
            val baseUrl = getSyncBaseUrl()
            val passcode = getPasscode()
            val urlString = "$baseUrl/api/sync?code=${URLEncoder.encode(passcode, "UTF-8")}"
            AppLogger.i("PROGRESS_SYNC", "Pushing progress to $baseUrl/api/sync")

            // Build JSON payload
            val completedChaptersMap = mutableMapOf<String, Any>()
            for (ch in playbackRepository.getCompletedChapters()) {
                completedChaptersMap[ch.toString()] = true
            }

            val completedMeditationsMap = mutableMapOf<String, Any>()
            for (m in playbackRepository.getCompletedMeditations()) {
                completedMeditationsMap[m.toString()] = true
            }

            val focusChapter = playbackRepository.getBookmarkedChapter()
            val hideCompleted = playbackRepository.getHideCompleted()

            val payload = JsonObject().apply {
                addProperty("book_id", getBookId())
                // A missing bookmark is sent as explicit JSON null, which pullAndMerge reads back
                // as no focus chapter.
                if (focusChapter != null) {
                    addProperty("focus_chapter", focusChapter.toString())
                } else {
                    add("focus_chapter", JsonNull.INSTANCE)
                }
                addProperty("hide_completed", hideCompleted)
                add("completed_chapters", gson.toJsonTree(completedChaptersMap))
                add("completed_meditations", gson.toJsonTree(completedMeditationsMap))
                addProperty("replace", true)
                addProperty("timestamp", System.currentTimeMillis())
            }

            val url = URL(urlString)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("User-Agent", "BetterNotebookLM-Android/1.0")

            // The use blocks close the body stream before the response code is read.
            conn.outputStream.use { output ->
                OutputStreamWriter(output, Charsets.UTF_8).use { writer ->
                    writer.write(payload.toString())
                    writer.flush()
                }
            }

            val responseCode = conn.responseCode
            // Only a 2xx status counts as success; the response body is never read.
            if (responseCode in 200..299) {
                _lastSyncedAt.value = System.currentTimeMillis()
                AppLogger.i("PROGRESS_SYNC", "Push succeeded (Chapters: ${completedChaptersMap.size}, Meditations: ${completedMeditationsMap.size})")
                return@withContext true
            } else {
                val msg = "HTTP $responseCode: ${conn.responseMessage}"
                _syncError.value = msg
                AppLogger.e("PROGRESS_SYNC", "Push failed: $msg")
                return@withContext false
            }
        } catch (e: Exception) {
            val msg = e.message ?: "Sync push error"
            _syncError.value = msg
            AppLogger.e("PROGRESS_SYNC", "Exception pushing progress: $msg", e)
            return@withContext false
        } finally {
            _isSyncing.value = false
            conn?.disconnect()
        }
    }
}
