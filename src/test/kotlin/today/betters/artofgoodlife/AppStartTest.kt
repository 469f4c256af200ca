/*
 * A Robolectric test binds the media service through StandIn and starts MainActivity. It waits for
 * Compose to settle and saves each window as a PNG. Then it asserts on text from the chapter list.
 */
package today.betters.artofgoodlife

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts on the chapter list of data.json; its windows are saved under target/screenshots. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()

    @After fun stop() = standIn.close()

    @Test fun startsOnTheChapterList() {
        standIn.bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForIdle()
        // Each root window is drawn into its own bitmap and written as window-0.png, window-1.png
        // and so on, creating the folder first.
        WindowManagerGlobal.getInstance().windowViews.forEachIndexed { i, view ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshots/window-$i.png").apply { parentFile!!.mkdirs() }
                .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        compose.onNodeWithText("Think Again").assertExists()
        compose.onNodeWithText("The Power of Knowing What You Don't Know").assertExists()
        // A substring match, so the count can sit inside a longer progress line.
        compose.onNodeWithText("0/5 studied", substring = true).assertExists()
        // An exact match, ellipsis character included.
        compose.onNodeWithText("5 chapters…").assertExists()
        compose.onNodeWithText("Part 2: Interpersonal Rethinking").assertExists()
        compose.onNodeWithText("The Armchair Quarterback and the Impostor").assertExists()

    }
}
