/*
 * Runs a Media3 library service that plays the book's artifacts through one ExoPlayer and shows
 * them to media browsers such as Android Auto through a MediaLibrarySession. onCreate sets up the
 * repositories, then the player, then the session and a player listener. While audio plays, the
 * listener saves the position every four seconds, and it also saves on pause, idle and end, so
 * PlaybackRepository keeps a recent position. Browse callbacks build folder trees from chapter
 * lists split by completion and pinning. Play requests, resumption and the queue-mode command each
 * grow one chosen artifact into a continuous queue from
 * AndroidAutoMediaHelper.buildContinuousQueue.
 */
package today.betters.artofgoodlife.playback

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.audiofx.LoudnessEnhancer
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.MainActivity
import today.betters.artofgoodlife.R
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookRepository
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.util.AppLogger

/**
 * One player and one session live for the whole service. Every controller gets the same session,
 * so queue and position are shared by the phone UI, notifications and car browsers.
 */
class GoodLifeMediaService : MediaLibraryService() {
    companion object {
        /**
         * Browse-tree IDs. Chapter folders use CHAPTER_PREFIX plus the number and a closing
         * bracket, for example "[CHAPTER_7]", and onGetChildren parses that form back into 7.
         */
        const val ROOT_ID = "[ROOT]"
        const val CHAPTER_PREFIX = "[CHAPTER_"
        const val PINNED_ID = "[PINNED]"
        const val RECENT_ID = "[RECENT]"
        const val ALL_CHAPTERS_ID = "[ALL_CHAPTERS]"
        const val COMPLETED_CHAPTERS_ID = "[COMPLETED_CHAPTERS]"
        const val VIDEOS_ID = "[VIDEOS]"
        const val FOCUS_ID = "[FOCUS]"
        const val DEBATES_ID = "[DEBATES]"
        const val DEEP_DIVES_ID = "[DEEP_DIVES]"
        const val MEDITATIONS_ID = "[MEDITATIONS]"

        /**
         * onConnect registers both custom actions, so connected controllers may send them. An
         * action that is not registered there is not offered to controllers.
         */
        const val CUSTOM_COMMAND_VOLUME_BOOST = "today.betters.artofgoodlife.VOLUME_BOOST"
        /**
         * Float extra read with a default of 1.0f, which turns the boost off when the extra is
         * missing.
         */
        const val EXTRA_VOLUME_BOOST_FACTOR = "boost_factor"
        const val CUSTOM_COMMAND_SYNC_QUEUE_MODE = "today.betters.artofgoodlife.SYNC_QUEUE_MODE"
    }

    /**
     * All four are set in onCreate before any callback can run. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var player: ExoPlayer
    private lateinit var mediaLibrarySession: MediaLibrarySession
    private lateinit var bookRepository: BookRepository
    private lateinit var playbackRepository: PlaybackRepository

    /**
     * Stays null until applyLoudnessGain sees a nonzero audio session ID. Until then a boost call
     * changes nothing on the audio.
     */
    private var loudnessEnhancer: LoudnessEnhancer? = null
    /**
     * Main dispatcher: the save loop reads the player on the thread that built it in onCreate,
     * which is the thread ExoPlayer expects calls on.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Holds at most one running save loop. Starting a new loop cancels the old one first.
     */
    private var progressTrackingJob: Job? = null

    /**
     * Order matters here. The repositories must exist before the listener can save, the player
     * must exist before the session is built around it, and the loudness call reads the player's
     * audio session ID.
     */
    override fun onCreate() {
        super.onCreate()
        // Assumes the manifest's application class is GoodLifeApp. Any other class makes this cast
        // throw.
        val app = application as GoodLifeApp
        bookRepository = app.bookRepository
        playbackRepository = app.playbackRepository

        // 1. Setup Player
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // The true flag lets ExoPlayer handle audio focus. Noisy handling pauses playback when
        // audio output becomes noisy, such as on a headphone unplug. The local wake mode keeps the
        // CPU awake while playing. Seek back jumps 15 s and seek forward jumps 30 s.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .setSeekBackIncrementMs(15000)
            .setSeekForwardIncrementMs(30000)
            .build()

        // 2. Setup MediaLibrarySession
        val sessionActivityPendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Tapping the session (for example from its notification) opens MainActivity through this
        // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
        mediaLibrarySession = MediaLibrarySession.Builder(this, player, LibrarySessionCallback())
            .setSessionActivity(sessionActivityPendingIntent)
            .build()

        setupPlayerListener()

        // 3. Setup early volume boost
        applyLoudnessGain(playbackRepository.getVolumeBoost())
    }

    /**
     * Renders the app launcher icon to a 256x256 PNG byte array for MediaSession metadata.
     * Returns null on failure so callers can fall back gracefully.
     */
    private val artworkPngBytes: ByteArray? by lazy {
        // Lazy, so the icon is drawn once on first use and the result, including a null failure,
        // is cached for every later item.
        try {
            // Returns null from the lazy block when the launcher icon cannot be loaded.
            val drawable = ContextCompat.getDrawable(this, R.mipmap.ic_launcher) ?: return@lazy null
            val size = 256
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The bounds stretch the drawable to the full 256×256 canvas, whatever its own size
            // is.
            drawable.setBounds(0, 0, size, size)
            drawable.draw(canvas)
            // PNG is lossless, so the quality value 95 has no effect. The bitmap is recycled once
            // its bytes are written, since only the byte array is kept.
            ByteArrayOutputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 95, out)
                bitmap.recycle()
                out.toByteArray()
            }
        } catch (ignore: Throwable) {
            null
        }
    }

    /** Attaches app artwork to a media metadata builder. */
    private fun MediaMetadata.Builder.withBookArtwork(): MediaMetadata.Builder {
        // Every item gets the same cached bytes. When rendering failed, no artwork is set and the
        // builder is returned unchanged.
        artworkPngBytes?.let { setArtworkData(it, MediaMetadata.PICTURE_TYPE_FRONT_COVER) }
        return this
    }

    private fun setupPlayerListener() {
        player.addListener(object : Player.Listener {
            // isPlaying also turns false during buffering stalls. A stall therefore stops the loop
            // and saves too, and the loop restarts when playback resumes.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    startPeriodicProgressTracking()
                } else {
                    stopPeriodicProgressTracking()
                    persistCurrentPosition() // Save position on pause
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // IDLE follows a stop or an error, and ENDED follows the last item. At ENDED the
                // saved position sits at the end of the track.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    persistCurrentPosition() // Force sync when play ends or stops
                }
            }
        })
    }

    /**
     * Maps a boost factor to LoudnessEnhancer millibels. The enhancer is attached to the player's
     * current audio session.
     */
    private fun applyLoudnessGain(factor: Float) {
        try {
            val sessionId = player.audioSessionId
            // No effect can attach without a real session, so the method returns and leaves any
            // existing enhancer as it is.
            if (sessionId == C.AUDIO_SESSION_ID_UNSET || sessionId == 0) return

            // Created once and then reused by later calls.
            if (loudnessEnhancer == null) {
                loudnessEnhancer = LoudnessEnhancer(sessionId)
            }

            // Worked values: factor 1.5 gives (0.5 × 2000) = 1000 mB, factor 2.5 gives 3000, and
            // factor 3.0 gives 4000, which is clamped to 3000. Any factor of 1.0 or below turns
            // the enhancer off instead.
            if (factor > 1.0f) {
                // Map 1.0 - 2.5 to 0 - 3000 millibels gain
                val gain = ((factor - 1.0f) * 2000).toInt().coerceIn(0, 3000)
                loudnessEnhancer?.setTargetGain(gain)
                loudnessEnhancer?.setEnabled(true)
            } else {
                loudnessEnhancer?.setEnabled(false)
            }
        } catch (e: Exception) {
            // Any failure in creating or setting the effect is printed and swallowed. Playback
            // continues, and the caller still stores the chosen factor.
            e.printStackTrace()
        }
    }

    private fun startPeriodicProgressTracking() {
        // Cancelling first keeps repeated isPlaying=true events from stacking parallel loops.
        progressTrackingJob?.cancel()
        progressTrackingJob = serviceScope.launch {
            while (isActive) {
                // delay is a cancellation point, so cancel stops the loop here. The first save
                // comes four seconds after playback starts, not at once.
                delay(4000) // Save every 4 seconds
                persistCurrentPosition()
            }
        }
    }

    private fun stopPeriodicProgressTracking() {
        progressTrackingJob?.cancel()
        progressTrackingJob = null
    }

    /**
     * Works with nothing loaded: it just returns. The media ID is the artifact ID because
     * createPlayableMediaItem sets it that way. An unknown duration (C.TIME_UNSET) is stored as 0.
     */
    private fun persistCurrentPosition() {
        val currentMediaItem = player.currentMediaItem ?: return
        val mediaId = currentMediaItem.mediaId // artifact_id
        val position = player.currentPosition
        val duration = player.duration.coerceAtLeast(0L)

        // Items built by createPlayableMediaItem carry these extras. Items that skipped it, such
        // as unresolved ones passed through onAddMediaItems, fall back to "Audio Track", chapter 1
        // and "AUDIO".
        val title = currentMediaItem.mediaMetadata.title?.toString() ?: "Audio Track"
        val chapterNum = currentMediaItem.mediaMetadata.extras?.getInt("chapter_number", 1) ?: 1
        val mediaType = currentMediaItem.mediaMetadata.extras?.getString("media_type") ?: "AUDIO"

        playbackRepository.savePosition(
            artifactId = mediaId,
            chapterNumber = chapterNum,
            title = title,
            mediaType = mediaType,
            positionMs = position,
            durationMs = duration
        )
    }

    /**
     * Returns the same session to every controller, whatever its package.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession {
        return mediaLibrarySession
    }

    /**
     * Teardown order: stop the loop so it cannot fire after release, save while the player is
     * still usable, then free the audio effect, the player and the session.
     */
    override fun onDestroy() {
        stopPeriodicProgressTracking()
        persistCurrentPosition()
        try {
            loudnessEnhancer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        player.release()
        mediaLibrarySession.release()
        super.onDestroy()
    }

    /**
     * Rebuilds the live player queue around the current track when the
     * Auto-Play continuous queue mode changes. Keeps the current track playing.
     */
    private fun rebuildLiveQueueFromCurrentItem() {
        // Does nothing when no item is loaded or when the current media ID matches no artifact in
        // the book.
        val current = player.currentMediaItem ?: return
        val resolved = bookRepository.findArtifact(current.mediaId) ?: return
        val (currentChapter, currentArtifact) = resolved

        val allChapters = bookRepository.getChapters()
        val completed = playbackRepository.getCompletedChapters()
        val pinned = playbackRepository.getBookmarkedChapter()
        val hideCompleted = playbackRepository.getAutoHideCompleted()
        val currentMode = playbackRepository.getAutoPlayQueueMode()

        // The helper returns the new ordered tracks and the index the current artifact should
        // take. The settings read above decide that order.
        val (tracks, startIndex) = AndroidAutoMediaHelper.buildContinuousQueue(
            allChapters, currentChapter, currentArtifact, completed, pinned, hideCompleted, currentMode
        )
        val mediaItems = tracks.map { track ->
            createPlayableMediaItem(track.chapter, track.artifact, AndroidAutoMediaHelper.labelForKind(track.kind))
        }
        // Swap the queue in place while keeping the current media playing.
        val currentIndex = player.currentMediaItemIndex
        // removeMediaItems takes an exclusive end index, so this removes everything after the
        // current item.
        if (currentIndex + 1 < player.mediaItemCount) {
            player.removeMediaItems(currentIndex + 1, player.mediaItemCount)
        }
        if (currentIndex > 0) {
            player.removeMediaItems(0, currentIndex)
        }
        // Track is now at index 0; splice in tracks before and after it per new mode.
        // Inserting the earlier tracks at index 0 moves the playing item to startIndex.
        // Example: with startIndex 2, items 0 and 1 go in front and the current item ends at index
        // 2, which is where buildContinuousQueue puts it.
        if (startIndex > 0) {
            player.addMediaItems(0, mediaItems.subList(0, startIndex))
        }
        // The tracks after startIndex go at the end. With five tracks and startIndex 2, items 3
        // and 4 are appended. The playing item is never replaced by mediaItems[startIndex].
        if (startIndex + 1 < mediaItems.size) {
            player.addMediaItems(mediaItems.subList(startIndex + 1, mediaItems.size))
        }
    }

    /**
     * Strips only a leading "Week N:" or "Chapter N:" label, in any case. For example "Week 3:
     * Courage" and "chapter 12 :  Focus" become "Courage" and "Focus". Other titles are only
     * trimmed.
     */
    private fun cleanTitle(chapter: Chapter): String {
        return chapter.title.replace(Regex("^(Week|Chapter)\\s+\\d+\\s*:\\s*", RegexOption.IGNORE_CASE), "").trim()
    }

    /**
     * Folders are browsable but not playable, so browsers open them with onGetChildren instead of
     * starting playback.
     */
    private fun buildBrowsableFolder(mediaId: String, title: String, subtitle: String): MediaItem {
        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .setIsBrowsable(true)
                    .setIsPlayable(false)
                    .withBookArtwork()
                    .build()
            )
            .build()
    }

    /**
     * Fixed order: deep dive, debate, meditation, then video, and only the artifacts that exist.
     * Callers pass includeVideo=false for Android Auto browsers.
     */
    private fun addChapterAudioItems(items: MutableList<MediaItem>, chapter: Chapter, includeVideo: Boolean) {
        chapter.audioDeepDive?.let { items.add(createPlayableMediaItem(chapter, it, "🧠 Deep Dive")) }
        chapter.audioDebate?.let { items.add(createPlayableMediaItem(chapter, it, "🎙️ Debate")) }
        chapter.guidedMeditation?.let { items.add(createPlayableMediaItem(chapter, it, "🧘 Meditation")) }
        if (includeVideo) {
            chapter.videoExplainer?.let { items.add(createPlayableMediaItem(chapter, it, "🎬 Video")) }
        }
    }

    /**
     * Each matching chapter adds its own artifacts, so a chapter without artifacts adds nothing.
     * onSearch and onGetSearchResult both call this, and the count they report matches only while
     * the search results stay the same.
     */
    private fun buildSearchItems(query: String, includeVideo: Boolean): List<MediaItem> {
        val results = bookRepository.searchChapters(query)
        return results.flatMap { chapter ->
            val items = mutableListOf<MediaItem>()
            addChapterAudioItems(items, chapter, includeVideo)
            items
        }
    }

    /**
     * The media ID is the artifact ID, so findArtifact can map any played or requested item back
     * to its chapter and artifact. persistCurrentPosition reads the chapter_number and media_type
     * extras again.
     */
    private fun createPlayableMediaItem(chapter: Chapter, artifact: Artifact, labelPrefix: String): MediaItem {
        val extras = Bundle().apply {
            putInt("chapter_number", chapter.chapterNumber)
            putString("artifact_id", artifact.id)
            putString("concept", chapter.bias)
            putString("media_type", artifact.type)
        }

        val bookInfo = bookRepository.getBookData().bookInfo
        val authorName = bookInfo.author
        val bookTitle = bookInfo.title

        // Title examples for chapter 4 with title "Week 4: Patience": the label "🎙️ Debate" gives
        // "Ch 4 (🎙️ Debate): Patience". An empty label gives "Ch 4: Patience (" + artifact title +
        // ")", the form onGetItem uses.
        val cleaned = cleanTitle(chapter)
        val title = if (labelPrefix.isNotEmpty()) {
            "Ch ${chapter.chapterNumber} ($labelPrefix): $cleaned"
        } else {
            "Ch ${chapter.chapterNumber}: $cleaned (${artifact.title})"
        }

        // Only the exact type "VIDEO" counts as video. Every other type, slide decks included, is
        // marked as an audiobook chapter.
        val isVideo = artifact.type == "VIDEO"
        val mediaTypeInt = if (isVideo) MediaMetadata.MEDIA_TYPE_VIDEO else MediaMetadata.MEDIA_TYPE_AUDIO_BOOK_CHAPTER

        // The subtitle is the chapter's bias text, or "book title • author" when that text is
        // empty.
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setSubtitle(chapter.bias.ifEmpty { "$bookTitle • $authorName" })
            .setArtist(authorName)
            .setAlbumTitle(bookTitle)
            .setTrackNumber(chapter.chapterNumber)
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .withBookArtwork()
            .setMediaType(mediaTypeInt)
            .setExtras(extras)
            .build()

        return MediaItem.Builder()
            .setMediaId(artifact.id)
            .setUri(MediaResolver.resolveUri(this, chapter.chapterNumber, artifact, bookRepository.getBookData().bookInfo.bookId))
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * Inner class, so every callback reads the service's player and repositories directly.
     */
    private inner class LibrarySessionCallback : MediaLibrarySession.Callback {

        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            val callerPkg = controller.packageName
            val isAutoCaller = AndroidAutoMediaHelper.isAndroidAutoCaller(callerPkg)
            AppLogger.i(
                "MEDIA_SVC",
                "onConnect: caller=$callerPkg, uid=${controller.uid}, isAuto=$isAutoCaller"
            )
            // Starts from the default grants and then adds to them, so nothing the default allows
            // is lost.
            val connectionResult = super.onConnect(session, controller)
            val availableCommands = connectionResult.availableSessionCommands.buildUpon()
                .add(SessionCommand(CUSTOM_COMMAND_VOLUME_BOOST, Bundle.EMPTY))
                .add(SessionCommand(CUSTOM_COMMAND_SYNC_QUEUE_MODE, Bundle.EMPTY))
                .build()
            // Explicitly expose seek, skip and playback speed commands to controllers.
            val playerCommands = connectionResult.availablePlayerCommands.buildUpon()
                .add(Player.COMMAND_SEEK_BACK)
                .add(Player.COMMAND_SEEK_FORWARD)
                .add(Player.COMMAND_SEEK_TO_NEXT)
                .add(Player.COMMAND_SEEK_TO_PREVIOUS)
                .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                .add(Player.COMMAND_SET_SPEED_AND_PITCH)
                .build()
            // Every connecting controller is accepted. The package check above only affects
            // logging here.
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(availableCommands)
                .setAvailablePlayerCommands(playerCommands)
                .build()
        }

        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            AppLogger.i("MEDIA_SVC", "onGetLibraryRoot: caller=${browser.packageName}")
            return try {
                // Reading the book data sits inside the try, so any failure becomes an error
                // result instead of an exception for the browser.
                val bookInfo = bookRepository.getBookData().bookInfo

                // Advertise search and content style support to browsers.
                val rootExtras = Bundle().apply {
                    putBoolean("android.media.browse.SEARCH_SUPPORTED", true)
                    putBoolean("android.media.extra.CONTENT_STYLE_SUPPORTED", true)
                    putInt("android.media.extra.CONTENT_STYLE_BROWSABLE_HINT", 1)
                    putInt("android.media.extra.CONTENT_STYLE_PLAYABLE_HINT", 1)
                }

                val rootItem = MediaItem.Builder()
                    .setMediaId(ROOT_ID)
                    .setMediaMetadata(
                        MediaMetadata.Builder()
                            .setTitle(bookInfo.title)
                            .setSubtitle("${bookInfo.author} • Offline Audio Library")
                            .setIsBrowsable(true)
                            .setIsPlayable(false)
                            .withBookArtwork()
                            .setExtras(rootExtras)
                            .build()
                    )
                    .build()
                Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
            } catch (t: Throwable) {
                AppLogger.e("MEDIA_SVC", "Error in onGetLibraryRoot", t)
                Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
            }
        }

        /**
         * Builds the full child list for the parent and then cuts out the requested page, so every
         * page is rebuilt from scratch.
         */
        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val isAutoCaller = AndroidAutoMediaHelper.isAndroidAutoCaller(browser.packageName)
            AppLogger.i(
                "MEDIA_SVC",
                "onGetChildren: parentId='$parentId', page=$page, pageSize=$pageSize, isAuto=$isAutoCaller, caller=${browser.packageName}"
            )
            return try {
                val items = mutableListOf<MediaItem>()
                // Example: an empty ID or "root" both become ROOT_ID, and any other ID, "[ROOT]"
                // included, passes through unchanged.
                val effectiveParentId = parentId.ifEmpty { "root" }.let { if (it == "root") ROOT_ID else it }

                val chapters = bookRepository.getChapters()
                val completed = playbackRepository.getCompletedChapters()
                val pinnedChapter = playbackRepository.getBookmarkedChapter()
                // Only Android Auto callers honour the hide-completed setting. Other browsers
                // always get the split done with hiding off.
                val hideCompleted = if (isAutoCaller) playbackRepository.getAutoHideCompleted() else false
                val (activeChapters, completedChapters) = AndroidAutoMediaHelper.partitionChaptersForAuto(
                    chapters, completed, pinnedChapter, hideCompleted
                )

                // Root holds five folders for Auto and six for other browsers, which also get
                // Video Explainers.
                if (effectiveParentId == ROOT_ID) {
                    val info = bookRepository.getBookData().bookInfo
                    val author = info.author

                    // "Current" section: resume + what's up next
                    val nextChapter = activeChapters.firstOrNull()
                    // "Up Next" is the first active chapter. With no active chapters, the subtitle
                    // falls back to the author line.
                    val currentInfo = if (nextChapter != null) {
                        "Up Next: Ch ${nextChapter.chapterNumber} • ${cleanTitle(nextChapter)}"
                    } else {
                        "$author • Resume & Focus"
                    }
                    items.add(buildBrowsableFolder(FOCUS_ID, "▶ Current", currentInfo))

                    // The count subtitle appears only when hiding actually removed chapters.
                    // Otherwise the book's stated chapter total is shown.
                    val chaptersSubtitle = if (hideCompleted && completedChapters.isNotEmpty()) {
                        "${activeChapters.size} remaining • ${completedChapters.size} completed hidden"
                    } else {
                        "$author • ${info.totalChapters} Chapters"
                    }
                    items.add(buildBrowsableFolder(ALL_CHAPTERS_ID, "📚 Chapters", chaptersSubtitle))

                    // Debates / Deep Dives / Meditations list the active chapters
                    items.add(buildBrowsableFolder(DEEP_DIVES_ID, "🧠 Deep Dives", "In-depth analysis of active chapters"))
                    items.add(buildBrowsableFolder(DEBATES_ID, "🎙️ Debates", "Conversational debates on active chapters"))
                    items.add(buildBrowsableFolder(MEDITATIONS_ID, "🧘 Meditations", "Guided contemplative reflections"))

                    // Video Explainers are hidden from Android Auto
                    if (!isAutoCaller) {
                        items.add(buildBrowsableFolder(VIDEOS_ID, "🎬 Video Explainers", "All ${info.totalChapters} Video Masterclasses"))
                    }

                } else if (effectiveParentId == FOCUS_ID) {
                    // Resume Listening (last playback, skip if video and Auto caller)
                    val lastPlayback = playbackRepository.getLastPlayback()
                    if (lastPlayback != null) {
                        bookRepository.findArtifact(lastPlayback.artifactId)?.let { (chapter, artifact) ->
                            // A slide deck is no audio, so it is never offered for resuming here.
                            if ((!isAutoCaller || artifact.type != "VIDEO") && artifact.type != "SLIDE_DECK") {
                                items.add(createPlayableMediaItem(chapter, artifact, "▶ Resume"))
                            }
                        }
                    }
                    // Current (next unplayed chapter)
                    val nextChapter = activeChapters.firstOrNull()
                    // Adds the next chapter's artifacts, with videos only for non-Auto browsers.
                    if (nextChapter != null) {
                        addChapterAudioItems(items, nextChapter, !isAutoCaller)
                    }
                    // Pinned (if different from Current)
                    // The pinned chapter is listed only when it differs from the next chapter, so
                    // its items are not added twice.
                    if (pinnedChapter != null && pinnedChapter != nextChapter?.chapterNumber) {
                        bookRepository.getChapter(pinnedChapter)?.let { ch ->
                            addChapterAudioItems(items, ch, !isAutoCaller)
                        }
                    }

                } else if (effectiveParentId == ALL_CHAPTERS_ID) {
                    // Each active chapter becomes a folder whose ID encodes its number. The pinned
                    // chapter gets a 📌 prefix in its title.
                    activeChapters.forEach { chapter ->
                        val pinPrefix = if (pinnedChapter != null && chapter.chapterNumber == pinnedChapter) "📌 " else ""
                        items.add(
                            buildBrowsableFolder(
                                "${CHAPTER_PREFIX}${chapter.chapterNumber}]",
                                "${pinPrefix}Ch ${chapter.chapterNumber}: ${cleanTitle(chapter)}",
                                chapter.bias
                            )
                        )
                    }
                    // "Completed Chapters" folder, shown when completed chapters were split off
                    if (completedChapters.isNotEmpty()) {
                        items.add(
                            buildBrowsableFolder(
                                COMPLETED_CHAPTERS_ID,
                                "✅ Completed Chapters (${completedChapters.size})",
                                "Tap to revisit finished lessons"
                            )
                        )
                    }

                } else if (effectiveParentId == COMPLETED_CHAPTERS_ID) {
                    // Filters the full chapter list by the completed set directly, so it does not
                    // depend on the hideCompleted split.
                    chapters.filter { completed.contains(it.chapterNumber) }.forEach { chapter ->
                        items.add(
                            buildBrowsableFolder(
                                "${CHAPTER_PREFIX}${chapter.chapterNumber}]",
                                "✅ Ch ${chapter.chapterNumber}: ${cleanTitle(chapter)}",
                                chapter.bias
                            )
                        )
                    }

                } else if (effectiveParentId == VIDEOS_ID) {
                    // Auto callers get an empty list even when they ask for this folder ID
                    // directly.
                    if (!isAutoCaller) {
                        chapters.forEach { ch ->
                            ch.videoExplainer?.let { vid ->
                                items.add(createPlayableMediaItem(ch, vid, "🎬 Video"))
                            }
                        }
                    }
                    // Silently return empty for Auto caller

                } else if (effectiveParentId == DEBATES_ID) {
                    // Show debates for active (in-rotation) chapters only
                    activeChapters.forEach { ch ->
                        ch.audioDebate?.let { deb ->
                            items.add(createPlayableMediaItem(ch, deb, "🎙️ Debate"))
                        }
                    }

                } else if (effectiveParentId == DEEP_DIVES_ID) {
                    activeChapters.forEach { ch ->
                        ch.audioDeepDive?.let { deepDive ->
                            items.add(createPlayableMediaItem(ch, deepDive, "🧠 Deep Dive"))
                        }
                    }

                } else if (effectiveParentId == MEDITATIONS_ID) {
                    activeChapters.forEach { ch ->
                        ch.guidedMeditation?.let { meditation ->
                            items.add(createPlayableMediaItem(ch, meditation, "🧘 Meditation"))
                        }
                    }

                } else if (effectiveParentId.startsWith(CHAPTER_PREFIX)) {
                    // Example: "[CHAPTER_12]" loses its prefix and bracket to give "12", then 12.
                    // A number that does not parse, or an unknown chapter, gives an empty list.
                    val numStr = effectiveParentId.removePrefix(CHAPTER_PREFIX).removeSuffix("]")
                    val chapterNum = numStr.toIntOrNull()
                    if (chapterNum != null) {
                        bookRepository.getChapter(chapterNum)?.let { ch ->
                            addChapterAudioItems(items, ch, !isAutoCaller)
                        }
                    }

                } else if (effectiveParentId == PINNED_ID) {
                    // Not listed in the root folder, but still served when a browser asks for this
                    // ID.
                    if (pinnedChapter != null) {
                        bookRepository.getChapter(pinnedChapter)?.let {
                            addChapterAudioItems(items, it, !isAutoCaller)
                        }
                    }

                } else if (effectiveParentId == RECENT_ID) {
                    // Same resume rule as the Current folder: no slide decks, and no videos for
                    // Auto callers.
                    val lastPlayback = playbackRepository.getLastPlayback()
                    if (lastPlayback != null) {
                        bookRepository.findArtifact(lastPlayback.artifactId)?.let { (chapter, artifact) ->
                            // A slide deck is no audio, so it is never offered for resuming here.
                            if ((!isAutoCaller || artifact.type != "VIDEO") && artifact.type != "SLIDE_DECK") {
                                items.add(createPlayableMediaItem(chapter, artifact, "▶ Resume"))
                            }
                        }
                    }
                }

                // Paging happens only after the whole list is built, so the total in the log is
                // the unpaged size.
                val paginatedItems = AndroidAutoMediaHelper.paginate(items, page, pageSize)
                AppLogger.i("MEDIA_SVC", "onGetChildren: returned ${paginatedItems.size}/${items.size} items for '$effectiveParentId'")
                Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.copyOf(paginatedItems), params))
            } catch (t: Throwable) {
                AppLogger.e("MEDIA_SVC", "Error in onGetChildren for parentId='$parentId'", t)
                // Unlike the root callback, a failure here returns an empty list instead of an
                // error.
                Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.of(), params))
            }
        }

        /**
         * Uses an empty label, so the title takes the long form with the artifact's own title.
         */
        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String
        ): ListenableFuture<LibraryResult<MediaItem>> {
            AppLogger.i("MEDIA_SVC", "onGetItem: mediaId='$mediaId', caller=${browser.packageName}")
            return try {
                val found = bookRepository.findArtifact(mediaId)
                if (found != null) {
                    val (chapter, artifact) = found
                    Futures.immediateFuture(LibraryResult.ofItem(createPlayableMediaItem(chapter, artifact, ""), null))
                } else {
                    Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
                }
            } catch (t: Throwable) {
                AppLogger.e("MEDIA_SVC", "Error in onGetItem for mediaId='$mediaId'", t)
                Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
            }
        }

        override fun onSearch(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {
            // Report the result count; the items are served by onGetSearchResult
            val isAutoCaller = AndroidAutoMediaHelper.isAndroidAutoCaller(browser.packageName)
            session.notifySearchResultChanged(browser, query, buildSearchItems(query, !isAutoCaller).size, params)
            return Futures.immediateFuture(LibraryResult.ofVoid())
        }

        override fun onGetSearchResult(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            query: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            val isAutoCaller = AndroidAutoMediaHelper.isAndroidAutoCaller(browser.packageName)
            // Rebuilds the same search list and pages it. Auto callers get no video results.
            val items = buildSearchItems(query, !isAutoCaller)
            val paginatedItems = AndroidAutoMediaHelper.paginate(items, page, pageSize)
            return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.copyOf(paginatedItems), params))
        }

        override fun onSetMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // Clamps the requested index into range. With 3 items and startIndex 5 it picks index
            // 2, and an empty list picks nothing and falls through to the default.
            val targetItem = mediaItems.getOrNull(startIndex.coerceIn(0, (mediaItems.size - 1).coerceAtLeast(0)))
            val resolvedTarget = targetItem?.let { bookRepository.findArtifact(it.mediaId) }

            // Only the target item is used. The controller's other items are replaced by the
            // continuous queue built around it.
            if (resolvedTarget != null) {
                val (currentChapter, currentArtifact) = resolvedTarget
                val hideCompleted = playbackRepository.getAutoHideCompleted()
                val currentMode = playbackRepository.getAutoPlayQueueMode()

                val allChapters = bookRepository.getChapters()
                val completed = playbackRepository.getCompletedChapters()
                val pinned = playbackRepository.getBookmarkedChapter()
                // This startIndex shadows the parameter and points at the target inside the new
                // queue.
                val (tracks, startIndex) = AndroidAutoMediaHelper.buildContinuousQueue(
                    allChapters, currentChapter, currentArtifact, completed, pinned, hideCompleted, currentMode
                )
                val continuousQueue = tracks.map { track ->
                    createPlayableMediaItem(track.chapter, track.artifact, AndroidAutoMediaHelper.labelForKind(track.kind))
                }

                // Resume from the saved position when no start position is given
                val finalStartPosition = if (startPositionMs == C.TIME_UNSET || startPositionMs < 0) {
                    playbackRepository.getPosition(currentArtifact.id)
                } else {
                    startPositionMs
                }

                return Futures.immediateFuture(
                    MediaSession.MediaItemsWithStartPosition(continuousQueue, startIndex, finalStartPosition)
                )
            }
            // When the target matches no artifact, the items go to the default Media3 handling
            // unchanged.
            return super.onSetMediaItems(mediaSession, controller, mediaItems, startIndex, startPositionMs)
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            // Known artifacts are rebuilt with URI and metadata. Unknown IDs pass through as sent.
            val resolvedItems = mediaItems.map { mediaItem ->
                val found = bookRepository.findArtifact(mediaItem.mediaId)
                if (found != null) {
                    val (chapter, artifact) = found
                    val kind = AndroidAutoMediaHelper.classifyArtifactKind(artifact)
                    // A kind the helper cannot classify gives an empty label, and so the long
                    // title form.
                    val labelPrefix = kind?.let { AndroidAutoMediaHelper.labelForKind(it) } ?: ""
                    createPlayableMediaItem(chapter, artifact, labelPrefix)
                } else {
                    mediaItem
                }
            }
            return Futures.immediateFuture(resolvedItems.toMutableList())
        }

        override fun onPlaybackResumption(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // Rebuilds the last saved playback as a queue and starts at its stored position.
            // Anything else goes to the default handling.
            val lastPlayback = playbackRepository.getLastPlayback()
            if (lastPlayback != null) {
                val found = bookRepository.findArtifact(lastPlayback.artifactId)
                // A slide deck record is a page, not a playable position.
                if (found != null && found.second.type != "SLIDE_DECK") {
                    val (currentChapter, currentArtifact) = found

                    val allChapters = bookRepository.getChapters()
                    val completed = playbackRepository.getCompletedChapters()
                    val pinned = playbackRepository.getBookmarkedChapter()
                    val hideCompleted = playbackRepository.getAutoHideCompleted()
                    val currentMode = playbackRepository.getAutoPlayQueueMode()
                    val (tracks, startIndex) = AndroidAutoMediaHelper.buildContinuousQueue(
                        allChapters, currentChapter, currentArtifact, completed, pinned, hideCompleted, currentMode
                    )
                    val continuousQueue = tracks.map { track ->
                        createPlayableMediaItem(track.chapter, track.artifact, AndroidAutoMediaHelper.labelForKind(track.kind))
                    }

                    return Futures.immediateFuture(
                        MediaSession.MediaItemsWithStartPosition(continuousQueue, startIndex, lastPlayback.positionMs)
                    )
                }
            }
            return super.onPlaybackResumption(mediaSession, controller)
        }

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // The gain is applied first and the factor stored after it. The stored factor is
            // applied again in onCreate the next time the service starts.
            if (customCommand.customAction == CUSTOM_COMMAND_VOLUME_BOOST) {
                val factor = args.getFloat(EXTRA_VOLUME_BOOST_FACTOR, 1.0f)
                applyLoudnessGain(factor)
                playbackRepository.setVolumeBoost(factor)
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            }
            if (customCommand.customAction == CUSTOM_COMMAND_SYNC_QUEUE_MODE) {
                // The controller is expected to store the new queue mode before sending this,
                // since the rebuild reads the mode from PlaybackRepository.
                rebuildLiveQueueFromCurrentItem()
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            }
            // Any other action goes to the default handling.
            return super.onCustomCommand(session, controller, customCommand, args)
        }
    }
}
