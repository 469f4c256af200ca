/*
 * Builds the Compose UI inside GoodLifeTheme and, at the same time, connects asynchronously to
 * GoodLifeMediaService through a Media3 MediaController. Screens read the controller through
 * mediaControllerState, which is null until the connection resolves and again after destruction,
 * so every reader must handle null. Key events go first to whatever handler the slide viewer has
 * registered and reach normal dispatch only when it declines. audioSheetVisible is shared Compose
 * state that switchToPlayer raises and the UI can lower.
 */
package today.betters.artofgoodlife

import android.content.ComponentName
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import today.betters.artofgoodlife.playback.GoodLifeMediaService
import today.betters.artofgoodlife.ui.theme.GoodLifeTheme

/**
 * Launcher activity: hosts the main content, owns the MediaController connected to
 * GoodLifeMediaService, and routes hardware keys to the slide viewer while it is open.
 */
class MainActivity : ComponentActivity() {
    /**
     * Writable only inside this class; the public State view gives other code read access only.
     */
    private val _mediaControllerState = mutableStateOf<MediaController?>(null)
    /** Null until the controller has connected to the session. */
    val mediaControllerState: State<MediaController?> = _mediaControllerState

    /** Whether the audio player sheet is shown; switchToPlayer raises it from the slide viewer. */
    val audioSheetVisible: MutableState<Boolean> = mutableStateOf(false)

    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var pdfKeyHandler: ((KeyEvent) -> Boolean)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as GoodLifeApp
        val content = MainActivityOnCreateContent(app.playbackRepository, this, app.bookRepository)
        setContent {
            GoodLifeTheme { content.invoke() }
        }
        val token = SessionToken(this, ComponentName(this, GoodLifeMediaService::class.java))
        controllerFuture = MediaController.Builder(this, token).buildAsync().also { future ->
            future.addListener({
                // The listener runs on the main executor, so the Compose state is written on the
                // main thread. runCatching turns a failed connection into null, and a result that
                // arrives after destruction is dropped.
                if (!isDestroyed) _mediaControllerState.value = runCatching { future.get() }.getOrNull()
            }, ContextCompat.getMainExecutor(this))
        }
    }

    override fun onDestroy() {
        // Clearing the state before releaseFuture means no composable keeps reading a controller
        // that is about to be released.
        _mediaControllerState.value = null
        controllerFuture?.let { MediaController.releaseFuture(it) }
        super.onDestroy()
    }

    /** The slide viewer registers its key handler while shown and clears it with null. */
    fun registerPdfKeyHandler(handler: ((KeyEvent) -> Boolean)?) {
        pdfKeyHandler = handler
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only a true result consumes the event; a false result, or no registered handler, falls
        // through to the default dispatch.
        return pdfKeyHandler?.invoke(event) == true || super.dispatchKeyEvent(event)
    }

    /** Shows the audio player sheet for the current track over whatever is on screen. */
    fun switchToPlayer() {
        audioSheetVisible.value = true
    }
}
