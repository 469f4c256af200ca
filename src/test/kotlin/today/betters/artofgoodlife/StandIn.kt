/*
 * Starts the local server as a separate java process for each test, points the app at it, and
 * tears everything down in close. The constructor blocks until the process prints ready, then
 * writes server_url and the passcode into the app's playback preferences, so it must run before
 * any activity is built. serve and serveAllMedia put files under root, and bindMediaService makes
 * the media service reachable through bindService. waitFor and waitForToast are the polling
 * helpers the tests share.
 */
package today.betters.artofgoodlife

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.session.MediaLibraryService
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import today.betters.artofgoodlife.playback.GoodLifeMediaService

/**
 * Runs stubs/StandInServer.java on 127.0.0.1 over a fresh folder and points the app at it
 * through the "server_url" setting, with the passcode the stand-in accepts.
 */
class StandIn : AutoCloseable {
    val root: File = Files.createTempDirectory("stand-in").toFile()
    /**
     * Binding port 0 lets the system pick a free port; the socket is closed at once so the server
     * process can take it.
     */
    val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port"
    /**
     * Runs stubs/StandInServer.java as a single-file source program, with the folder, port and
     * passcode as arguments; the path is relative to the working directory.
     */
    private val process: Process = ProcessBuilder("java", "stubs/StandInServer.java", root.path, port.toString(), PASSCODE)
        .redirectErrorStream(true).start()

    init {
        // Reads the first line of output. With stderr merged, a startup error shows as a line
        // other than ready and fails this check.
        check(process.inputStream.bufferedReader().readLine() == "ready") { "stand-in did not start" }
        // commit writes synchronously, so the settings are stored before the app reads them.
        prefs().edit().putString("server_url", url).putString("sync_passcode", PASSCODE).commit()
    }

    /** Puts a file of [size] bytes at [path] under the served folder. */
    fun serve(path: String, bytes: ByteArray): File =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** The media files of every artifact in data.json, each 100 KB. */
    fun serveAllMedia(app: GoodLifeApp) {
        for (chapter in app.bookRepository.getChapters()) for (artifact in chapter.artifacts) {
            // Each file is 102,400 bytes counting 0 to 255 over and over, since toByte wraps.
            serve("media/think-again/chapter_${chapter.chapterNumber}/${artifact.filename}", ByteArray(100 * 1024) { it.toByte() })
        }
    }

    private var service: ServiceController<GoodLifeMediaService>? = null

    /** Creates the media service and lets bindService reach it, as the system would for MainActivity's controller. */
    fun bindMediaService(): GoodLifeMediaService {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Kept so that close can destroy the service.
        val controller = Robolectric.buildService(GoodLifeMediaService::class.java).create().also { service = it }
        val component = ComponentName(app, GoodLifeMediaService::class.java)
        // Robolectric then hands this binder to any bindService for the component, which is how
        // MainActivity's controller and a MediaBrowser reach the service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, controller.get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component)))
        return controller.get()
    }

    override fun close() {
        // Destroys the service first, then stops the server process and deletes the served folder.
        service?.destroy()
        process.destroy()
        root.deleteRecursively()
    }

    companion object {
        const val PASSCODE = "test-pass"
        fun prefs() = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("good_life_playback", Context.MODE_PRIVATE)
    }
}


/** Waits up to 10 s for [condition] while the main looper runs and its clock moves on. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    // Each poll moves the paused main looper's clock on by 50 ms and runs what is due, so posted
    // and delayed work keeps going while the test waits.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    condition()
}

/**
 * Only the latest toast counts, so a later toast with other text hides an earlier match.
 */
fun ComposeTestRule.waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
