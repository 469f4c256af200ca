/*
 * Builds the app's main screen as a single composable. It collects progress, settings, download
 * and cloud-sync state from PlaybackRepository and the app-level managers, then shows either a PDF
 * viewer or the chapter list, with audio, diagnostics and changelog sheets layered on top. User
 * actions in the list write through PlaybackRepository and then call schedulePush so the cloud
 * copy follows. Audio goes to the activity's media controller, while video is handed to a separate
 * activity. The open slide's id is kept both in saveable state and in the repository, and is read
 * back from the repository when the screen is first composed.
 */
package today.betters.artofgoodlife

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.SessionCommand
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.BookRepository
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.ui.AudioPlayerSheet
import today.betters.artofgoodlife.ui.ChangelogSheet
import today.betters.artofgoodlife.ui.ChapterListScreen
import today.betters.artofgoodlife.ui.DiagnosticLogsSheet
import today.betters.artofgoodlife.ui.PdfViewerScreen
import today.betters.artofgoodlife.ui.VideoPlayerActivity

class MainActivityOnCreateContent(
    private val playbackRepo: PlaybackRepository,
    private val activity: MainActivity,
    private val bookRepo: BookRepository
) {
    /**
     * The opt-in is needed for ModalBottomSheet and rememberModalBottomSheetState, which are
     * experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun invoke() {
        // This is remembered with no keys, so the chapter list is fetched once per composition and
        // later repository changes are not picked up here.
        val chapters = remember { bookRepo.getChapters() }
        // collectAsState with no initial value only applies to StateFlow, so each of these starts
        // from the flow's current value and recomposes the screen on every emission.
        val completedChapters by playbackRepo.completedChaptersFlow.collectAsState()
        val completedMeditations by playbackRepo.completedMeditationsFlow.collectAsState()
        val bookmarkedChapter by playbackRepo.bookmarkedChapterFlow.collectAsState()
        val hideCompleted by playbackRepo.hideCompletedFlow.collectAsState()
        val autoPlayQueueMode by playbackRepo.autoPlayQueueModeFlow.collectAsState()
        val autoHideCompleted by playbackRepo.autoHideCompletedFlow.collectAsState()
        val lastPlayback by playbackRepo.lastPlaybackFlow.collectAsState()
        // May be null until the activity has a connected controller. The playback callbacks below
        // use controller?.let, so pressing play before then only opens the sheet and starts
        // nothing.
        val controller by activity.mediaControllerState

        // The audio selection uses plain remember, so unlike the slide id it is lost when the
        // activity is recreated.
        val activeAudioChapter = remember { mutableStateOf<Chapter?>(null) }
        val activeAudioArtifact = remember { mutableStateOf<Artifact?>(null) }
        // Here the visibility flag is a state object owned by the activity rather than one
        // remembered here, and this code toggles it through .value.
        val showAudioSheet = activity.audioSheetVisible

        // The saveable id is seeded from the repository. The open PDF therefore comes back both
        // after recreation and after a fresh start, if the repository still holds the id.
        val activeSlideId = rememberSaveable { mutableStateOf(playbackRepo.getActiveSlideArtifactId()) }
        // Keyed on the id and the chapters, so the lookup reruns only when one of them changes. A
        // null id yields a null entry, which means no PDF is shown.
        val slideEntry = remember(activeSlideId.value, chapters) {
            activeSlideId.value?.let { bookRepo.findArtifact(it) }
        }
        // Keyed on slideEntry, so a new lookup result reseeds the chapter. onOpenPdf and onClose
        // also assign it directly, which lets the viewer open or close on the same click.
        val activePdfChapter = remember(slideEntry) { mutableStateOf(slideEntry?.first) }
        val activePdfArtifact = remember(slideEntry) { mutableStateOf(slideEntry?.second) }

        // With partial expansion skipped, the audio sheet opens straight to its full height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // This assumes the application object is GoodLifeApp. Any other application class makes
        // the cast throw on first composition.
        val mediaSyncManager = remember { (activity.application as GoodLifeApp).mediaSyncManager }
        val downloadedChapters by mediaSyncManager.downloadedChapters.collectAsState()
        val chapterSyncProgress by mediaSyncManager.chapterProgress.collectAsState()
        val partSyncProgress by mediaSyncManager.partProgress.collectAsState()
        val storageBytes by mediaSyncManager.totalStorageBytes.collectAsState()

        val cloudProgressSyncManager = remember { (activity.application as GoodLifeApp).progressSyncManager }
        val isCloudSyncing by cloudProgressSyncManager.isSyncing.collectAsState()
        val lastSyncedAt by cloudProgressSyncManager.lastSyncedAt.collectAsState()

        val appUpdater = remember { (activity.application as GoodLifeApp).appUpdater }
        val hasUpdateBadge by appUpdater.hasUpdateBadge.collectAsState()
        // The installed version is read once and reused, because only its versionName is passed
        // down.
        val installedVersion = remember { appUpdater.getInstalledVersion() }

        // Pull cloud progress first, then check for an app update.
        LaunchedEffect(Unit) {
            // pullAndMerge runs inside the coroutine before checkForUpdate. If it throws, or the
            // composition leaves early, the update check never runs.
            cloudProgressSyncManager.pullAndMerge()
            appUpdater.checkForUpdate(silent = false)
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // The diagnostics flag and the changelog flag are plain remembered state, so both
            // sheets close when the activity is recreated.
            val showDiagnostics = remember { mutableStateOf(false) }
            val showChangelogSheet = remember { mutableStateOf(false) }

            // The PDF viewer replaces the chapter list entirely, and it is used only when both the
            // chapter and the artifact are set.
            if (activePdfChapter.value != null && activePdfArtifact.value != null) {
                PdfViewerScreen(
                    chapter = activePdfChapter.value!!,
                    artifact = activePdfArtifact.value!!,
                    onClose = {
                        activeSlideId.value = null
                        playbackRepo.setActiveSlideArtifactId(null)
                        activePdfChapter.value = null
                        activePdfArtifact.value = null
                    }
                )
            } else {
                // This sits inside the else branch, so bookInfo is fetched again each time the
                // list reappears after a PDF is closed.
                val bookInfo = remember { bookRepo.getBookData().bookInfo }
                ChapterListScreen(
                    bookInfo = bookInfo,
                    chapters = chapters,
                    completedChapters = completedChapters,
                    completedMeditations = completedMeditations,
                    bookmarkedChapter = bookmarkedChapter,
                    hideCompleted = hideCompleted,
                    lastPlayback = lastPlayback,
                    downloadedChapters = downloadedChapters,
                    chapterSyncProgress = chapterSyncProgress,
                    partSyncProgress = partSyncProgress,
                    totalStorageBytes = storageBytes,
                    onPlayChapter = { chapter, artifact ->
                        activeAudioChapter.value = chapter
                        activeAudioArtifact.value = artifact
                        showAudioSheet.value = true

                        controller?.let { c ->
                            val metadata = MediaMetadata.Builder()
                                .setTitle("Ch ${chapter.chapterNumber}: ${chapter.title}")
                                .setSubtitle(artifact.title)
                                .setArtist(bookInfo.author)
                                .setAlbumTitle(bookInfo.title)
                                .setTrackNumber(chapter.chapterNumber)
                                .setExtras(Bundle().apply {
                                    // These bundle keys travel with the media item's metadata. Any
                                    // code that reads them must use the same strings.
                                    putInt("chapter_number", chapter.chapterNumber)
                                    putString("artifact_id", artifact.id)
                                    putString("media_type", artifact.type)
                                })
                                .build()

                            // The same resolver serves both audio and video, and takes the chapter
                            // number, the artifact and the book id.
                            val mediaUri = MediaResolver.resolveUri(activity, chapter.chapterNumber, artifact, bookInfo.bookId)
                            // The media id is the artifact id, which is also the key passed to
                            // getPosition, so saved positions line up with items.
                            val source = MediaItem.Builder()
                                .setMediaId(artifact.id)
                                .setUri(mediaUri)
                                .setMediaMetadata(metadata)
                                .build()

                            // setMediaItem with a start position resumes where the artifact was
                            // left. The order is set, then prepare, then play.
                            val savedPosition = playbackRepo.getPosition(artifact.id)
                            c.setMediaItem(source, savedPosition)
                            c.prepare()
                            c.play()
                        }
                    },
                    onWatchVideo = { chapter, artifact ->
                        val mediaUri = MediaResolver.resolveUri(activity, chapter.chapterNumber, artifact, bookInfo.bookId)
                        val intent = Intent(activity, VideoPlayerActivity::class.java).apply {
                            // These extras are the inputs VideoPlayerActivity receives. The
                            // resolved URI is passed as a string under video_url.
                            putExtra("artifact_id", artifact.id)
                            putExtra("chapter_number", chapter.chapterNumber)
                            putExtra("title", "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})")
                            putExtra("video_url", mediaUri.toString())
                        }
                        activity.startActivity(intent)
                    },
                    onOpenPdf = { chapter, artifact ->
                        activeSlideId.value = artifact.id
                        playbackRepo.setActiveSlideArtifactId(artifact.id)
                        activePdfChapter.value = chapter
                        activePdfArtifact.value = artifact
                    },
                    onToggleCompleted = { chapNum ->
                        val wasCompleted = playbackRepo.getCompletedChapters().contains(chapNum)
                        playbackRepo.toggleChapterCompleted(chapNum)
                        cloudProgressSyncManager.schedulePush()

                        // A newly completed chapter drops its offline media.
                        if (!wasCompleted) {
                            // The downloaded set is read before deletion, so the toast reflects
                            // whether there was media to remove. For example, completing chapter 4
                            // with nothing downloaded deletes quietly.
                            val downloadedBefore = downloadedChapters.contains(chapNum)
                            // If the repository has no chapter with that number, nothing is
                            // deleted and no toast appears.
                            bookRepo.getChapter(chapNum)?.let { ch ->
                                mediaSyncManager.deleteChapterMedia(ch) {
                                    // The toast is shown only if the chapter had offline media. It
                                    // is posted through runOnUiThread, because Toast needs the UI
                                    // thread while the deletion callback may arrive on another
                                    // thread.
                                    if (downloadedBefore) {
                                        activity.runOnUiThread {
                                            Toast.makeText(activity, "Chapter $chapNum Done • Offline media removed", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        }
                    },
                    onToggleMeditation = { chapNum ->
                        playbackRepo.toggleMeditationCompleted(chapNum)
                        cloudProgressSyncManager.schedulePush()
                    },
                    onToggleBookmark = { chapNum ->
                        playbackRepo.toggleBookmarkedChapter(chapNum)
                        cloudProgressSyncManager.schedulePush()
                    },
                    onToggleHideCompleted = {
                        playbackRepo.toggleHideCompleted()
                        cloudProgressSyncManager.schedulePush()
                    },
                    onSyncChapter = { chap ->
                        mediaSyncManager.syncChapter(chap) { success ->
                            if (!success) {
                                // A failed download is reported with a toast posted to the UI
                                // thread. A successful download shows nothing here.
                                activity.runOnUiThread {
                                    Toast.makeText(activity, "Download failed for Ch ${chap.chapterNumber}. Check Diagnostics.", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    onCancelChapterSync = { chapNum ->
                        mediaSyncManager.cancelChapterSync(chapNum)
                    },
                    onDeleteChapterMedia = { chap ->
                        mediaSyncManager.deleteChapterMedia(chap)
                    },
                    onSyncPart = { partNum ->
                        mediaSyncManager.syncPart(partNum)
                    },
                    onCancelPartSync = { partNum ->
                        mediaSyncManager.cancelPartSync(partNum)
                    },
                    onDeletePartMedia = { partNum ->
                        mediaSyncManager.deletePartMedia(partNum)
                    },
                    onSyncAllParts = {
                        mediaSyncManager.syncPart(1)
                        mediaSyncManager.syncPart(2)
                        mediaSyncManager.syncPart(3)
                    },
                    onCancelAll = {
                        mediaSyncManager.cancelAll()
                    },
                    isCloudSyncing = isCloudSyncing,
                    lastSyncedAt = lastSyncedAt,
                    onPullProgress = {
                        Toast.makeText(activity, "Fetching latest progress from cloud...", Toast.LENGTH_SHORT).show()
                        cloudProgressSyncManager.pullAndMergeAsync { success ->
                            activity.runOnUiThread {
                                // The counts are read after the merge callback returns, so on
                                // success they include the merged cloud progress. They are
                                // computed on failure too, but not shown.
                                val chCompleted = playbackRepo.getCompletedChapters().size
                                val medCompleted = playbackRepo.getCompletedMeditations().size
                                if (success) {
                                    Toast.makeText(activity, "Progress synced! $chCompleted lessons & $medCompleted meditations completed.", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(activity, "Sync failed. Check connection.", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    onOpenDiagnostics = { showDiagnostics.value = true },
                    onOpenChangelog = { showChangelogSheet.value = true },
                    installedVersion = installedVersion.versionName,
                    hasUpdateBadge = hasUpdateBadge,
                    autoPlayQueueMode = autoPlayQueueMode,
                    autoHideCompleted = autoHideCompleted,
                    onAutoPlayModeChange = { newMode ->
                        playbackRepo.setAutoPlayQueueMode(newMode)
                        controller?.let { c ->
                            try {
                                // The new mode is saved to the repository first, and the command
                                // itself carries empty bundles. Any exception is swallowed, so the
                                // saved preference stands even if the session never receives the
                                // command.
                                c.sendCustomCommand(
                                    SessionCommand(GoodLifeMediaService.CUSTOM_COMMAND_SYNC_QUEUE_MODE, Bundle.EMPTY),
                                    Bundle.EMPTY
                                )
                            } catch (e: Throwable) {}
                        }
                    },
                    onAutoHideChange = { newHide ->
                        playbackRepo.setAutoHideCompleted(newHide)
                    }
                )
            }

            // The sheet needs the flag and both selections. Closing it only clears the flag, so
            // the last chapter and artifact stay selected for the next open.
            if (showAudioSheet.value && activeAudioChapter.value != null && activeAudioArtifact.value != null) {
                ModalBottomSheet(
                    onDismissRequest = { showAudioSheet.value = false },
                    sheetState = sheetState
                ) {
                    // The chapter and artifact are passed as the nullable state values, although
                    // the condition above has already ensured they are non-null.
                    AudioPlayerSheet(
                        controller = controller,
                        chapter = activeAudioChapter.value,
                        artifact = activeAudioArtifact.value,
                        isMeditationCompleted = activeAudioChapter.value?.let { completedMeditations.contains(it.chapterNumber) } ?: false,
                        onToggleMeditationCompleted = {
                            activeAudioChapter.value?.let { chap ->
                                playbackRepo.toggleMeditationCompleted(chap.chapterNumber)
                                // Toggling from the sheet follows the same write-then-push order
                                // as the list callbacks, and it does nothing if no chapter is
                                // selected.
                                cloudProgressSyncManager.schedulePush()
                            }
                        },
                        autoPlayQueueMode = autoPlayQueueMode,
                        onCycleAutoPlayQueueMode = {
                            val nextMode = autoPlayQueueMode.next()
                            playbackRepo.setAutoPlayQueueMode(nextMode)
                            controller?.let { c ->
                                try {
                                    // The mode shown in the toast is the value computed by next()
                                    // before it is saved. The sheet reads autoPlayQueueMode from
                                    // the repository flow, so it updates only when that flow emits
                                    // the new mode.
                                    c.sendCustomCommand(
                                        SessionCommand(GoodLifeMediaService.CUSTOM_COMMAND_SYNC_QUEUE_MODE, Bundle.EMPTY),
                                        Bundle.EMPTY
                                    )
                                } catch (e: Throwable) {}
                            }
                            Toast.makeText(activity, "Auto-Play: ${nextMode.title}", Toast.LENGTH_SHORT).show()
                        },
                        onClose = { showAudioSheet.value = false }
                    )
                }
            }

            // Diagnostics can open the changelog without clearing its own flag, so both flags can
            // be true at the same time.
            if (showDiagnostics.value) {
                DiagnosticLogsSheet(
                    onClose = { showDiagnostics.value = false },
                    onOpenChangelog = { showChangelogSheet.value = true }
                )
            }

            // The changelog is composed after diagnostics inside the Box. It is given the shared
            // appUpdater and closes only through its own dismiss callback.
            if (showChangelogSheet.value) {
                ChangelogSheet(
                    updater = appUpdater,
                    onDismiss = { showChangelogSheet.value = false }
                )
            }
        }
    }

}
