/*
 * Stores playback state, reading progress, bookmarks and display settings in one private
 * SharedPreferences file, and mirrors the values that screens observe in StateFlows. Each setter
 * writes its key with apply() and then pushes the same value into the matching flow, so readers of
 * the flows and of the getters agree. The init block clears stale progress once, before the flows
 * are built from the getters. Progress and bookmark writes also record timestamps, which
 * mergeRemoteProgress compares so that remote state can be combined with local state.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import today.betters.artofgoodlife.playback.AutoPlayQueueMode

class PlaybackRepository(context: Context) {
    private val prefs = context.getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Kotlin runs this block after prefs and gson are set but before the flow properties below, so
     * the flows start from the cleaned values. Each cleanup is guarded by a boolean key.
     * SharedPreferences updates its in-memory copy at once on apply(), so later getters already
     * see the cleared sets.
     */
    init {
        // One-time cleanup: stored completed chapters that equal 1..8, or only hold numbers in 1..8, are cleared.
        if (!prefs.getBoolean("scrum_bogus_defaults_fixed_v1", false)) {
            val completed = prefs.getStringSet("completed_chapters", null)
            val expected = (1..8).map { it.toString() }.toSet()
            fun isScrumBogusProgress(): Boolean {
                // A set holds only chapter numbers 1 to 8 whenever every entry parses into that
                // range. A non-numeric entry maps to 0 and so stops the reset, so {"2","5"} is
                // cleared but {"2","x"} or {"3","9"} is kept.
                return completed != null && (completed == expected || completed.all { s ->
                    val n = s.toIntOrNull() ?: 0
                    n in 1..8
                })
            }

            if (isScrumBogusProgress()) {
                prefs.edit().putStringSet("completed_chapters", emptySet()).apply()
            }

            // The flag is written whether or not anything was cleared, so this check runs at most
            // once per install.
            prefs.edit().putBoolean("scrum_bogus_defaults_fixed_v1", true).apply()
        }

        // Per-app one-time reset of completed chapters and meditations.
        if (!prefs.getBoolean("vibe_clean_progress_v2", false)) {
            // These resets apply only when the running package has this exact name. The flag is
            // written in the same edit as the cleared sets, so the reset is not repeated.
            if (context.packageName == "today.betters.vibe") {
                prefs.edit()
                    .putStringSet("completed_chapters", emptySet())
                    .putStringSet("completed_meditations", emptySet())
                    .putBoolean("vibe_clean_progress_v2", true)
                    .apply()
            }
        }

        if (!prefs.getBoolean("detailed_fg_clean_progress_v1", false)) {
            if (context.packageName == "today.betters.detailedfieldguide") {
                prefs.edit()
                    .putStringSet("completed_chapters", emptySet())
                    .putStringSet("completed_meditations", emptySet())
                    .putBoolean("detailed_fg_clean_progress_v1", true)
                    .apply()
            }
        }

        if (!prefs.getBoolean("think_again_clean_progress_v1", false)) {
            if (context.packageName == "today.betters.thinkagain") {
                prefs.edit()
                    .putStringSet("completed_chapters", emptySet())
                    .putStringSet("completed_meditations", emptySet())
                    .putBoolean("think_again_clean_progress_v1", true)
                    .apply()
            }
        }
    }

    /**
     * Each private MutableStateFlow is seeded from its getter once, at construction, and is
     * updated only by this class's setters. Public callers get read-only views.
     */
    private val _lastPlaybackFlow = MutableStateFlow(getLastPlayback())
    val lastPlaybackFlow: StateFlow<PlaybackRecord?> = _lastPlaybackFlow.asStateFlow()

    private val _completedChaptersFlow = MutableStateFlow(getCompletedChapters())
    val completedChaptersFlow: StateFlow<Set<Int>> = _completedChaptersFlow.asStateFlow()

    private val _completedMeditationsFlow = MutableStateFlow(getCompletedMeditations())
    val completedMeditationsFlow: StateFlow<Set<Int>> = _completedMeditationsFlow.asStateFlow()

    private val _bookmarkedChapterFlow = MutableStateFlow(getBookmarkedChapter())
    val bookmarkedChapterFlow: StateFlow<Int?> = _bookmarkedChapterFlow.asStateFlow()

    private val _hideCompletedFlow = MutableStateFlow(getHideCompleted())
    val hideCompletedFlow: StateFlow<Boolean> = _hideCompletedFlow.asStateFlow()

    private val _autoHideCompletedFlow = MutableStateFlow(getAutoHideCompleted())
    val autoHideCompletedFlow: StateFlow<Boolean> = _autoHideCompletedFlow.asStateFlow()

    private val _autoPlayQueueModeFlow = MutableStateFlow(getAutoPlayQueueMode())
    val autoPlayQueueModeFlow: StateFlow<AutoPlayQueueMode> = _autoPlayQueueModeFlow.asStateFlow()

    /**
     * Negative positions are dropped without a write. Otherwise the per-artifact position and
     * duration keys and the JSON last-playback record are written in one edit, and the record also
     * goes to lastPlaybackFlow.
     */
    fun savePosition(artifactId: String, chapterNumber: Int, title: String, mediaType: String, positionMs: Long, durationMs: Long) {
        if (positionMs < 0L) return

        val record = PlaybackRecord(artifactId, chapterNumber, title, mediaType, positionMs, durationMs, System.currentTimeMillis())
        prefs.edit()
            .putLong("pos_$artifactId", positionMs)
            .putLong("dur_$artifactId", durationMs)
            .putString("last_playback", gson.toJson(record))
            .apply()
        _lastPlaybackFlow.value = record
    }

    fun saveSlidePosition(artifactId: String, chapterNumber: Int, title: String, pageIndex: Int, totalPages: Int) {
        if (pageIndex < 0) return
        // Slide decks reuse PlaybackRecord, with the page index in the position field and the page
        // count in the duration field. Page 3 of 10 is stored as position 3, duration 10 and media
        // type SLIDE_DECK. It overwrites the same last_playback key that audio and video use.
        val record = PlaybackRecord(artifactId, chapterNumber, title, "SLIDE_DECK", pageIndex.toLong(), totalPages.toLong(), System.currentTimeMillis())
        prefs.edit()
            .putInt("slide_page_$artifactId", pageIndex)
            .putInt("slide_total_$artifactId", totalPages)
            .putString("last_playback", gson.toJson(record))
            .apply()
        _lastPlaybackFlow.value = record
    }

    fun getSlidePosition(artifactId: String): Int {
        // Returns 0, the first page, when no page has been saved for this artifact.
        return prefs.getInt("slide_page_$artifactId", 0)
    }

    fun getActiveSlideArtifactId(): String? {
        return prefs.getString("active_slide_artifact_id", null)
    }

    fun setActiveSlideArtifactId(artifactId: String?) {
        prefs.edit().apply {
            // A null or blank id removes the key, so the getter returns null rather than an empty
            // string.
            if (artifactId.isNullOrBlank()) remove("active_slide_artifact_id")
            else putString("active_slide_artifact_id", artifactId)
        }.apply()
    }

    fun getPosition(artifactId: String): Long {
        return prefs.getLong("pos_$artifactId", 0L)
    }

    fun getDuration(artifactId: String): Long {
        return prefs.getLong("dur_$artifactId", 0L)
    }

    fun getLastPlayback(): PlaybackRecord? {
        // Returns null when nothing has been saved and also when Gson cannot parse the stored
        // JSON, so a bad record reads the same as no record.
        val json = prefs.getString("last_playback", null) ?: return null
        return try {
            gson.fromJson(json, PlaybackRecord::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun getCompletedChapters(): Set<Int> {
        val strSet = prefs.getStringSet("completed_chapters", null) ?: return emptySet()
        // Chapters are stored as a string set, and entries that do not parse as Int are skipped.
        return strSet.mapNotNull { it.toIntOrNull() }.toSet()
    }

    /**
     * Clears both completion sets and the bookmark with its timestamp in one edit, then resets the
     * three flows. The hide and auto-play settings are left as they are.
     */
    fun clearAllProgress() {
        prefs.edit()
            .putStringSet("completed_chapters", emptySet())
            .putStringSet("completed_meditations", emptySet())
            .remove("bookmarked_chapter")
            .remove("bookmark_updated_at")
            .apply()
        _completedChaptersFlow.value = emptySet()
        _completedMeditationsFlow.value = emptySet()
        _bookmarkedChapterFlow.value = null
    }

    fun getProgressUpdatedAt(): Long {
        return prefs.getLong("progress_updated_at", 0L)
    }

    /**
     * Each call rebuilds the whole set from prefs, changes it and writes it back, so the latest
     * call wins. The progress_updated_at stamp is what mergeRemoteProgress compares against a
     * remote replace.
     */
    fun setChapterCompleted(chapterNumber: Int, completed: Boolean) {
        val current = getCompletedChapters().toMutableSet()
        if (completed) {
            current.add(chapterNumber)
        } else {
            current.remove(chapterNumber)
        }
        val now = System.currentTimeMillis()
        prefs.edit()
            .putStringSet("completed_chapters", current.map { it.toString() }.toSet())
            .putLong("progress_updated_at", now)
            .apply()
        _completedChaptersFlow.value = current
    }

    fun toggleChapterCompleted(chapterNumber: Int) {
        val current = getCompletedChapters().contains(chapterNumber)
        setChapterCompleted(chapterNumber, !current)
    }

    fun getCompletedMeditations(): Set<Int> {
        val strSet = prefs.getStringSet("completed_meditations", null) ?: return emptySet()
        return strSet.mapNotNull { it.toIntOrNull() }.toSet()
    }

    /**
     * Works like setChapterCompleted on the meditation set and stamps the same shared
     * progress_updated_at key.
     */
    fun setMeditationCompleted(chapterNumber: Int, completed: Boolean) {
        val current = getCompletedMeditations().toMutableSet()
        if (completed) {
            current.add(chapterNumber)
        } else {
            current.remove(chapterNumber)
        }
        val now = System.currentTimeMillis()
        prefs.edit()
            .putStringSet("completed_meditations", current.map { it.toString() }.toSet())
            .putLong("progress_updated_at", now)
            .apply()
        _completedMeditationsFlow.value = current
    }

    fun toggleMeditationCompleted(chapterNumber: Int) {
        val current = getCompletedMeditations().contains(chapterNumber)
        setMeditationCompleted(chapterNumber, !current)
    }

    fun getBookmarkedChapter(): Int? {
        // A missing key reads as -1, and any value of 0 or less is reported as no bookmark.
        val value = prefs.getInt("bookmarked_chapter", -1)
        return if (value > 0) value else null
    }

    fun getBookmarkUpdatedAt(): Long {
        return prefs.getLong("bookmark_updated_at", 0L)
    }

    fun setBookmarkedChapter(chapterNumber: Int?, updatedAt: Long = System.currentTimeMillis()) {
        // Clearing still writes bookmark_updated_at, so a removal has a time that
        // mergeRemoteProgress can weigh against a remote bookmark.
        if (chapterNumber == null || chapterNumber <= 0) {
            prefs.edit()
                .remove("bookmarked_chapter")
                .putLong("bookmark_updated_at", updatedAt)
                .apply()
        } else {
            prefs.edit()
                .putInt("bookmarked_chapter", chapterNumber)
                .putLong("bookmark_updated_at", updatedAt)
                .apply()
        }
        _bookmarkedChapterFlow.value = chapterNumber?.takeIf { it > 0 }
    }

    fun toggleBookmarkedChapter(chapterNumber: Int) {
        val current = getBookmarkedChapter()
        // Tapping the bookmarked chapter clears it; any other chapter replaces the single
        // bookmark.
        if (current == chapterNumber) {
            setBookmarkedChapter(null)
        } else {
            setBookmarkedChapter(chapterNumber)
        }
    }

    fun mergeRemoteProgress(
        remoteCompletedChapters: Set<Int>,
        remoteCompletedMeditations: Set<Int>,
        remoteBookmarkedChapter: Int?,
        remoteHideCompleted: Boolean? = null,
        remoteTimestamp: Long = 0L,
        remoteReplace: Boolean = false
    ): Boolean {
        var changed = false
        val localProgressUpdatedAt = getProgressUpdatedAt()
        // By default the remote sets are unioned into the local ones. They replace the local ones
        // only when remoteReplace is set and the remote time is not older. For local {1,2} stamped
        // 100 and remote {3}: at time 90 with replace the result is {1,2,3}, and at time 120 it is
        // {3}.
        val replaceAllowed = remoteReplace && (remoteTimestamp >= localProgressUpdatedAt)

        val currentChapters = getCompletedChapters()
        val mergedChapters = if (replaceAllowed) remoteCompletedChapters else currentChapters + remoteCompletedChapters
        if (mergedChapters != currentChapters) {
            prefs.edit()
                .putStringSet("completed_chapters", mergedChapters.map { it.toString() }.toSet())
                .putLong("progress_updated_at", maxOf(localProgressUpdatedAt, remoteTimestamp))
                .apply()
            _completedChaptersFlow.value = mergedChapters
            changed = true
        }

        val currentMeds = getCompletedMeditations()
        val mergedMeds = if (replaceAllowed) remoteCompletedMeditations else currentMeds + remoteCompletedMeditations
        if (mergedMeds != currentMeds) {
            prefs.edit()
                .putStringSet("completed_meditations", mergedMeds.map { it.toString() }.toSet())
                .putLong("progress_updated_at", maxOf(localProgressUpdatedAt, remoteTimestamp))
                .apply()
            _completedMeditationsFlow.value = mergedMeds
            changed = true
        }

        val currentBookmark = getBookmarkedChapter()
        val localUpdatedAt = getBookmarkUpdatedAt()
        // The bookmark is last-writer-wins on timestamps, and a tie goes to the remote. A null or
        // non-positive remote bookmark clears the local one, and the local stamp takes the remote
        // time.
        if (remoteTimestamp >= localUpdatedAt && remoteBookmarkedChapter != currentBookmark) {
            if (remoteBookmarkedChapter != null && remoteBookmarkedChapter > 0) {
                prefs.edit()
                    .putInt("bookmarked_chapter", remoteBookmarkedChapter)
                    .putLong("bookmark_updated_at", remoteTimestamp)
                    .apply()
                _bookmarkedChapterFlow.value = remoteBookmarkedChapter
            } else {
                prefs.edit()
                    .remove("bookmarked_chapter")
                    .putLong("bookmark_updated_at", remoteTimestamp)
                    .apply()
                _bookmarkedChapterFlow.value = null
            }
            changed = true
        }

        // The hide setting has no timestamp: any non-null remote value that differs is applied at
        // once through setHideCompleted.
        if (remoteHideCompleted != null && remoteHideCompleted != getHideCompleted()) {
            setHideCompleted(remoteHideCompleted)
            changed = true
        }

        // True when any of the chapters, meditations, bookmark or hide setting was written.
        return changed
    }

    fun getHideCompleted(): Boolean {
        return prefs.getBoolean("hide_completed", false)
    }

    fun getAutoHideCompleted(): Boolean {
        // Defaults to true when never set, while hide_completed defaults to false.
        return prefs.getBoolean("auto_hide_completed", true)
    }

    fun setAutoHideCompleted(hide: Boolean) {
        prefs.edit().putBoolean("auto_hide_completed", hide).apply()
        _autoHideCompletedFlow.value = hide
    }

    fun getAutoPlayQueueMode(): AutoPlayQueueMode {
        // The mode is stored as its prefValue string and rebuilt with fromPref. A missing key
        // passes null to fromPref.
        return AutoPlayQueueMode.fromPref(prefs.getString("auto_play_queue_mode", null))
    }

    fun setAutoPlayQueueMode(mode: AutoPlayQueueMode) {
        prefs.edit().putString("auto_play_queue_mode", mode.prefValue).apply()
        _autoPlayQueueModeFlow.value = mode
    }

    fun setHideCompleted(hide: Boolean) {
        prefs.edit().putBoolean("hide_completed", hide).apply()
        _hideCompletedFlow.value = hide
    }

    fun toggleHideCompleted() {
        val current = getHideCompleted()
        setHideCompleted(!current)
    }

    /**
     * Defaults to 1.0 when unset. The boost has no flow, so callers must read it again after a
     * change.
     */
    fun getVolumeBoost(): Float {
        return prefs.getFloat("volume_boost", 1.0f)
    }

    fun setVolumeBoost(factor: Float) {
        prefs.edit().putFloat("volume_boost", factor).apply()
    }
}
