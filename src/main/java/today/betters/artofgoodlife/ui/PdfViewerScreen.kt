/*
 * Shows a chapter's PDF slide deck one page at a time, full screen in landscape and between
 * toolbars in portrait, and lets the reader copy the shown slide as a JPEG. The page index and
 * page count live in saveable state. Loading is handed to PdfViewerLoader on the IO dispatcher,
 * and the current page is rendered to a bitmap whenever the renderer or the index changes. Taps,
 * swipes, buttons and hardware keys all change pages through goToPage, which clamps the index and
 * saves resume progress. A shared mutex keeps page rendering apart from closing the renderer and
 * its file descriptor, and the position is saved again on pause, stop, back and disposal.
 */
package today.betters.artofgoodlife.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.MainActivity
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.PlaybackRepository
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

/**
 * Takes the chapter for labels and progress records, the artifact whose id keys both the saved
 * position and the loading, and a callback run when the reader leaves.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfViewerScreen(
    chapter: Chapter,
    artifact: Artifact,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // Null when the context is not an Activity; then key routing, system bar changes and lifecycle
    // saving are all skipped.
    val activity = context as? Activity

    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // The cast requires the application class to be GoodLifeApp; its repository reads and writes
    // the saved slide position.
    val app = context.applicationContext as GoodLifeApp
    val playbackRepository = app.playbackRepository

    // Rendering State - persisted across configuration changes (rotation)
    val pageIndexHolder = rememberSaveable(artifact.id) { mutableIntStateOf(playbackRepository.getSlidePosition(artifact.id)) }
    // Read and written through the delegate, so lambdas created once, such as the gesture
    // handlers, read the holder's value at the moment they run.
    var currentPageIndex by pageIndexHolder
    // Starts at 1, so the counter reads "Slide 1 / 1" and the clamp in goToPage allows only page 0
    // until a real count is stored.
    val pageCountHolder = rememberSaveable(artifact.id) { mutableIntStateOf(1) }
    var totalPages by pageCountHolder
    // Held only by remember, so unlike the index it is lost whenever this composable is recreated,
    // and the render effect below fills it again.
    var currentBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // The holder itself is passed to the loader; while the value is true, both layouts show a
    // spinner instead of the slide.
    val loadingHolder = remember { mutableStateOf(true) }
    var isLoading by loadingHolder

    // Rendering Thread/State
    val rendererHolder = remember { mutableStateOf<PdfRenderer?>(null) }
    // Null until the deck is open; persistSlideProgress refuses to save while it is null, and the
    // render effect waits for it.
    var renderer by rendererHolder
    val pfdHolder = remember { mutableStateOf<ParcelFileDescriptor?>(null) }
    // Kept so disposal can close the descriptor after the renderer that reads from it.
    var openPfd by pfdHolder
    // Serializes page rendering with closing the renderer and descriptor, and is also handed to
    // the loader.
    val renderMutex = remember { Mutex() }

    // Landscape overlay controls; a tap in the middle of the slide toggles them
    var controlsVisible by remember { mutableStateOf(true) }

    // Focus requester for keyboard/DPAD handling
    val focusRequester = remember { FocusRequester() }
    
    // Request focus right away so hardware keys reach the viewer
    LaunchedEffect(Unit) {
        // runCatching keeps a focus failure, such as a requester not yet attached to a focusable
        // node, from crashing the effect.
        runCatching { focusRequester.requestFocus() }
    }

    // Saves the clamped page so the deck reopens where the reader left off
    fun persistSlideProgress(page: Int, pageCount: Int) {
        // Nothing is saved until the deck has opened, so closing it while it loads keeps the saved
        // page. The page is clamped to the deck, e.g. page 12 of 10 is stored as 9.
        if (pageCount > 0 && renderer != null) {
            // Saves under the artifact id together with the chapter number, a display label built
            // from the chapter and artifact titles, the clamped page and the page count.
            playbackRepository.saveSlidePosition(
                artifact.id,
                chapter.chapterNumber,
                "Chapter ${chapter.chapterNumber}: ${chapter.title} (${artifact.title})",
                page.coerceIn(0, (pageCount - 1).coerceAtLeast(0)),
                pageCount
            )
        }
    }

    // Clamps the target page and saves progress when the page changes
    fun goToPage(index: Int) {
        // For a count of 0 the upper bound still floors at 0, so the index can never go negative.
        val maxIdx = (totalPages - 1).coerceAtLeast(0)
        // Example: with 10 pages, a request for 12 becomes 9 and a request for -1 becomes 0.
        val safeIndex = index.coerceIn(0, maxIdx)
        // An unchanged index is skipped, except while no bitmap has been shown yet, so a repeated
        // request in that state still saves progress.
        if (safeIndex != currentPageIndex || currentBitmap == null) {
            // Changing the index restarts the render effect keyed on it, which draws the new page.
            currentPageIndex = safeIndex
            // Save resume progress immediately after page change
            persistSlideProgress(safeIndex, totalPages)
        }
    }

    // The key handler below is remembered only once, so it reads the callbacks and page values
    // through these State wrappers to get the latest composition's values rather than the first
    // one's.
    val safeGoToPage = rememberUpdatedState(::goToPage)
    val safeOnClose = rememberUpdatedState(onClose)
    val totalPagesState = rememberUpdatedState(totalPages)
    val currentPageIndexState = rememberUpdatedState(currentPageIndex)

    // Save progress before leaving via the back button
    BackHandler(enabled = true) {
        // Saves before calling onClose so the stored position reflects the page on screen when
        // back was pressed.
        persistSlideProgress(currentPageIndexState.value, totalPagesState.value)
        safeOnClose.value()
    }

    // Hardware keyboard handler
    val pdfKeyHandler: (KeyEvent) -> Boolean = remember {
        { event ->
            SlideKeyboardNavigator.handleKeyEvent(
                event,
                currentPageIndexState.value,
                totalPagesState.value,
                safeGoToPage.value,
                safeOnClose.value
            )
        }
    }

    // Keyed on the activity, so the handler is registered with MainActivity and cleared with null
    // when the screen leaves or the activity changes; any other activity type is left alone.
    DisposableEffect(activity) {
        (activity as? MainActivity)?.registerPdfKeyHandler(pdfKeyHandler)
        onDispose {
            (activity as? MainActivity)?.registerPdfKeyHandler(null)
        }
    }

    // Hide/reveal navigation bar & status bar based on landscape orientation
    DisposableEffect(isLandscape) {
        // Landscape hides the status and navigation bars and lets an edge swipe show them briefly;
        // portrait shows them.
        val window = activity?.window
        if (window != null) {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            if (isLandscape) {
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                insetsController.hide(WindowInsetsCompat.Type.systemBars())
            } else {
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
        // Runs before the effect re-runs on rotation and when the screen leaves, so the bars are
        // restored before the next orientation's setting is applied.
        onDispose {
            val disposedWindow = activity?.window
            if (disposedWindow != null) {
                val insetsController = WindowCompat.getInsetsController(disposedWindow, disposedWindow.decorView)
                insetsController.show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Load PDF
    LaunchedEffect(artifact.id) {
        // Set before loading so that a new artifact id shows the spinner instead of the previous
        // deck.
        isLoading = true
        withContext(Dispatchers.IO) {
            // Passes the state holders themselves, not their current values, so the loader on the
            // IO thread can update the same state this screen reads.
            PdfViewerLoader(context, chapter, artifact, renderMutex, playbackRepository, pfdHolder, rendererHolder, pageCountHolder, pageIndexHolder, loadingHolder).load()
        }
    }

    // Auto-update bitmap when currentPageIndex or renderer changes
    LaunchedEffect(renderer, currentPageIndex) {
        // There is nothing to draw before the deck opens; the effect restarts once the renderer is
        // set.
        val r = renderer ?: return@LaunchedEffect
        // The previous bitmap stays on screen until the new one arrives.
        val bmp = withContext(Dispatchers.IO) {
            // Holds the mutex for the whole render, because the renderer allows only one open page
            // at a time and disposal may try to close it concurrently.
            renderMutex.withLock {
                try {
                    // Returns null for an index outside the deck, e.g. a saved page 9 when the
                    // deck now has 5 pages; the previous bitmap is then kept.
                    renderPdfPageSync(r, currentPageIndex)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
        // A failed or out-of-range render leaves the previous page on screen rather than blanking
        // it.
        if (bmp != null) {
            currentBitmap = bmp
        }
    }

    // Lifecycle tracking: Save slide position when app goes to background
    DisposableEffect(artifact.id, activity) {
        // Background saving needs the activity to be a LifecycleOwner; otherwise no observer is
        // added, and only back and disposal save.
        val lifecycleOwner = activity as? LifecycleOwner
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                // Save resume progress upon pausing
                persistSlideProgress(currentPageIndexState.value, totalPagesState.value)
            }
        }
        lifecycleOwner?.lifecycle?.addObserver(observer)
        // Order matters: stop observing, save the final position, then close the renderer before
        // the descriptor it reads from. The closes wait for the render mutex, so a page render
        // still running on the IO thread finishes first. Each close is wrapped on its own so one
        // failure does not skip the other.
        onDispose {
            lifecycleOwner?.lifecycle?.removeObserver(observer)
            persistSlideProgress(currentPageIndexState.value, totalPagesState.value)
            // The holders are cleared just below, before the launched close runs, so the current
            // objects are captured first.
            val closingRenderer = renderer
            val closingPfd = openPfd
            // Uses a fresh scope rather than the composition's, because this composition is being
            // torn down and its own coroutines are cancelled; the close still runs after the
            // screen has gone.
            CoroutineScope(Dispatchers.IO).launch {
                renderMutex.withLock {
                    runCatching { closingRenderer?.close() }
                    runCatching { closingPfd?.close() }
                }
            }
            // Clearing the renderer also makes any later persistSlideProgress call do nothing, so
            // no save can follow disposal.
            renderer = null
            openPfd = null
        }
    }

    // Landscape gives the slide the whole screen under a fading overlay; portrait places it
    // between a top app bar and a page bar.
    if (isLandscape) {
        // ── FULL-SCREEN LANDSCAPE MODE ──────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { pdfKeyHandler(it.nativeKeyEvent) }
                .background(Slate900)
                .pointerInput(Unit) {
                    // The width is split into edge quarters around a middle half. For example, on
                    // a 2000 px wide box a tap at x 400 goes back, a tap at x 1600 goes forward,
                    // and anything from 500 to 1500 toggles the overlay.
                    detectTapGestures { offset ->
                        val w = size.width
                        when {
                            // The page bounds are checked here as well, so a tap beyond the first
                            // or last page makes no call at all.
                            offset.x < w * 0.25f -> if (currentPageIndex > 0) {
                                goToPage(currentPageIndex - 1)
                            }
                            offset.x > w * 0.75f -> if (currentPageIndex < totalPages - 1) {
                                goToPage(currentPageIndex + 1)
                            }
                            else -> controlsVisible = !controlsVisible
                        }
                    }
                }
                .pointerInput(Unit) {
                    // Sums the drag over the whole gesture and decides only when it ends; each new
                    // gesture resets the sum.
                    var totalDrag = 0f
                    // A total leftward drag past 50 px goes to the next page and a rightward one
                    // to the previous page. For example, -80 px advances, while -30 px does
                    // nothing.
                    detectHorizontalDragGestures(
                        onDragStart = { totalDrag = 0f },
                        onDragEnd = {
                            if (totalDrag < -50f && currentPageIndex < totalPages - 1) {
                                goToPage(currentPageIndex + 1)
                            } else if (totalDrag > 50f && currentPageIndex > 0) {
                                goToPage(currentPageIndex - 1)
                            }
                        },
                        onHorizontalDrag = { _, dragAmount ->
                            totalDrag += dragAmount
                        }
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // Spinner while loading
            if (isLoading) {
                CircularProgressIndicator(color = EmeraldPrimary)
            } else {
                // A null bitmap shows the error text. This also happens briefly between the end of
                // loading and the end of the first render.
                currentBitmap?.let { bmp ->
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = "Slide page ${currentPageIndex + 1}",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                } ?: Text(
                    text = "Unable to render slide deck.",
                    color = MaterialTheme.colorScheme.onBackground
                )
            }

            // ── Landscape overlay controls ─────────────────────────────────────
            // Tap the middle of the slide to toggle this overlay
            AnimatedVisibility(
                visible = controlsVisible,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Top bar: back + page counter + actions
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Slate900.copy(alpha = 0.88f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Use back arrow — consistent with the portrait top bar
                        IconButton(onClick = onClose) {
                            // This button calls onClose directly; the disposal effect still saves
                            // the position when the screen leaves.
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }

                        Spacer(Modifier.width(4.dp))

                        // weight(1f) lets the labels take the remaining width, which pushes the
                        // action buttons to the end of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Chapter ${chapter.chapterNumber}",
                                style = MaterialTheme.typography.labelSmall,
                                color = EmeraldPrimary
                            )
                            Text(
                                text = "Slide ${currentPageIndex + 1} / $totalPages",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onBackground,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // Jump to Audio Player (consistent with portrait top bar)
                        IconButton(onClick = {
                            (activity as? MainActivity)?.switchToPlayer()
                        }) {
                            // The jump button acts only when the activity is a MainActivity.
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Jump To Audio Player",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }

                        // Copy to clipboard
                        IconButton(onClick = {
                            copySlideToClipboard(context, currentBitmap, chapter.chapterNumber, currentPageIndex + 1)
                        }) {
                            // Copies the bitmap currently shown, numbered from 1 for the user; for
                            // example, index 4 is copied as slide 5.
                            Icon(
                                imageVector = Icons.Default.ContentCopy,
                                contentDescription = "Copy Slide",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }
                }
            }

            // Side navigation buttons (always accessible via tap region but also visible)
            AnimatedVisibility(
                visible = controlsVisible && currentPageIndex > 0,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Shown only while the overlay is visible and a previous page exists; the left tap
                // zone pages back even while it is hidden.
                Surface(
                    shape = CircleShape,
                    modifier = Modifier.size(44.dp),
                    color = Slate800.copy(alpha = 0.75f),
                    onClick = { goToPage(currentPageIndex - 1) }
                ) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowLeft,
                        contentDescription = "Previous slide",
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }

            // Mirrors the previous button and is shown only while a next page exists.
            AnimatedVisibility(
                visible = controlsVisible && currentPageIndex < totalPages - 1,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Surface(
                    shape = CircleShape,
                    modifier = Modifier.size(44.dp),
                    color = Slate800.copy(alpha = 0.75f),
                    onClick = { goToPage(currentPageIndex + 1) }
                ) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowRight,
                        contentDescription = "Next slide",
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
        }
    } else {
        // ── PORTRAIT MODE ───────────────────────────────────────────────────────
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Column {
                            Text(
                                text = "Slide Deck — Chapter ${chapter.chapterNumber}",
                                style = MaterialTheme.typography.labelMedium,
                                color = EmeraldPrimary
                            )
                            Text(
                                text = chapter.title,
                                style = MaterialTheme.typography.titleLarge.copy(fontSize = 18.sp),
                                color = MaterialTheme.colorScheme.onBackground,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onClose) {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    },
                    actions = {
                        Row {
                            // The same jump and copy actions as in the landscape overlay.
                            IconButton(onClick = {
                                (activity as? MainActivity)?.switchToPlayer()
                            }) {
                                Icon(
                                    imageVector = Icons.Default.PlayArrow,
                                    contentDescription = "Jump To Audio Player",
                                    tint = MaterialTheme.colorScheme.onBackground,
                                    modifier = Modifier.size(32.dp)
                                )
                            }
                            // Copy to clipboard button
                            IconButton(onClick = {
                                copySlideToClipboard(context, currentBitmap, chapter.chapterNumber, currentPageIndex + 1)
                            }) {
                                Icon(
                                    imageVector = Icons.Default.ContentCopy,
                                    contentDescription = "Copy Slide",
                                    tint = MaterialTheme.colorScheme.onBackground
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Slate900)
                )
            },
            bottomBar = {
                // Bottom bar: previous / page counter / next
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Slate800
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Disabled on the first page, as the next button is on the last, instead
                        // of being hidden as in landscape.
                        IconButton(
                            onClick = { goToPage(currentPageIndex - 1) },
                            enabled = currentPageIndex > 0
                        ) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowLeft,
                                contentDescription = "Previous slide",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                        Text(
                            text = "Slide ${currentPageIndex + 1} / $totalPages",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onBackground
                        )
                        IconButton(
                            onClick = { goToPage(currentPageIndex + 1) },
                            enabled = currentPageIndex < totalPages - 1
                        ) {
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowRight,
                                contentDescription = "Next slide",
                                tint = MaterialTheme.colorScheme.onBackground
                            )
                        }
                    }
                }
            },
            containerColor = Slate900
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .focusRequester(focusRequester)
                    .focusable()
                    .onPreviewKeyEvent { pdfKeyHandler(it.nativeKeyEvent) }
                    .background(Slate900)
                    .pointerInput(Unit) {
                        // Uses the same quarter tap zones for paging, but a middle tap does
                        // nothing because portrait has no overlay to toggle.
                        detectTapGestures { offset ->
                            val width = size.width
                            when {
                                offset.x < width * 0.25f -> if (currentPageIndex > 0) goToPage(currentPageIndex - 1)
                                offset.x > width * 0.75f -> if (currentPageIndex < totalPages - 1) goToPage(currentPageIndex + 1)
                            }
                        }
                    }
                    .pointerInput(Unit) {
                        var totalDrag = 0f
                        // The same 50 px total-drag threshold as in landscape.
                        detectHorizontalDragGestures(
                            onDragStart = { totalDrag = 0f },
                            onDragEnd = {
                                if (totalDrag < -50f && currentPageIndex < totalPages - 1) {
                                    goToPage(currentPageIndex + 1)
                                } else if (totalDrag > 50f && currentPageIndex > 0) {
                                    goToPage(currentPageIndex - 1)
                                }
                            },
                            onHorizontalDrag = { _, dragAmount ->
                                totalDrag += dragAmount
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                if (isLoading) {
                    CircularProgressIndicator(color = EmeraldPrimary)
                } else {
                    currentBitmap?.let { bmp ->
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Slide page ${currentPageIndex + 1}",
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentScale = ContentScale.Fit
                        )
                    } ?: Text(
                        text = "Unable to render slide deck.",
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
        }
    }
}

/**
 * Renders one page at twice its size; returns null when the index is out of range.
 */
private fun renderPdfPageSync(renderer: PdfRenderer, pageIndex: Int): Bitmap? {
    // Guards the range so openPage is never called with an index outside the deck.
    return if (pageIndex in 0 until renderer.pageCount) {
        val page = renderer.openPage(pageIndex)
        // Render to high quality (using 2x scale relative to page width in pts)
        val width = page.width * 2
        val height = page.height * 2
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // With no clip and no transform, the whole page is drawn across the whole bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        // Closed before returning because the renderer allows only one open page at a time.
        page.close()
        bitmap
    } else null
}

/**
 * Compresses a slide bitmap to JPEG within the target file size.
 * Strategy: reduce quality first, then re-render at reduced dimensions if still too large.
 */
private fun compressSlideToJpeg(sourceBitmap: Bitmap, maxSizeBytes: Long = 256_000L): ByteArray {
    // Step 1: Resize if very large (cap at 1280px wide to keep memory manageable)
    val maxW = 1280
    // Example: a 2560 × 1440 source gives scale 0.5 and 1280 × 720, while a source 1280 px wide or
    // narrower keeps scale 1.
    val scaledW = minOf(sourceBitmap.width, maxW)
    val scale = scaledW.toFloat() / sourceBitmap.width
    val scaledH = (sourceBitmap.height * scale).toInt()
    // Scales only when a dimension changes; otherwise the source itself is drawn and is never
    // modified.
    val bmp = if (sourceBitmap.width != scaledW || sourceBitmap.height != scaledH) {
        Bitmap.createScaledBitmap(sourceBitmap, scaledW, scaledH, true)
    } else sourceBitmap

    // Step 2: Try progressively lower JPEG quality until under maxSizeBytes
    // Draw over a white background so PDF slides with transparent areas
    // come out as white instead of black.
    val whiteBackground = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
    Canvas(whiteBackground).apply {
        drawColor(Color.WHITE)
        drawBitmap(bmp, 0f, 0f, null)
    }

    // Quality goes 85, 70, 55, 40, 25 and finally 10, since the loop still steps once more at 25;
    // each try encodes into a fresh buffer.
    var quality = 85
    var baos = ByteArrayOutputStream()
    whiteBackground.compress(Bitmap.CompressFormat.JPEG, quality, baos)

    while (baos.size() > maxSizeBytes && quality > 20) {
        quality -= 15
        baos = ByteArrayOutputStream()
        whiteBackground.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    }

    // Step 3: If still too large at minimum quality, scale down dimensions 25%
    if (baos.size() > maxSizeBytes) {
        val smallerBmp = Bitmap.createBitmap(
            (bmp.width * 0.75f).toInt(),
            (bmp.height * 0.75f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        Canvas(smallerBmp).apply {
            drawColor(Color.WHITE)
            val m = Matrix().apply { setScale(0.75f, 0.75f) }
            drawBitmap(whiteBackground, m, null)
        }
        baos = ByteArrayOutputStream()
        smallerBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    }

    return baos.toByteArray()
}

/**
 * Compresses the current slide to JPEG ≤250KB and copies it to the system clipboard
 * via a FileProvider content URI. Also shows a Toast with the file size.
 */
internal fun copySlideToClipboard(
    context: Context,
    currentBitmap: Bitmap?,
    chapterNumber: Int,
    slideNumber: Int
) {
    // No page has been rendered yet, so the user is asked to wait and nothing is written.
    if (currentBitmap == null) {
        Toast.makeText(context, "Slide is still loading...", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        val jpegBytes = compressSlideToJpeg(currentBitmap, maxSizeBytes = 256_000L)
        // Integer division, so 200,000 bytes are reported as 195 KB.
        val sizeKb = jpegBytes.size / 1024

        // Write to cache so FileProvider can serve the URI
        val dir = File(context.cacheDir, "slides").also { it.mkdirs() }
        // Named by chapter and slide, so copying the same slide again overwrites its earlier file
        // in the cache.
        val outFile = File(dir, "slide_ch${chapterNumber}_${slideNumber}.jpg")
        outFile.writeBytes(jpegBytes)

        // The authority is the package name plus ".fileprovider". A file outside the provider's
        // configured paths makes this throw, and the catch below turns that into a failure toast.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            outFile
        )

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // newUri asks the resolver for the URI's type, so the clip carries the MIME type the
        // provider reports for the .jpg file.
        val clipData = ClipData.newUri(context.contentResolver, "Slide Image", uri)
        clipboard.setPrimaryClip(clipData)

        Toast.makeText(context, "📋 Slide $slideNumber copied to clipboard (${sizeKb} KB)", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // Any failure in compressing, writing, building the URI or setting the clip ends here, and
        // its message is shown to the user.
        e.printStackTrace()
        Toast.makeText(context, "Failed to copy slide: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
