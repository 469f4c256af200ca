/*
 * Each test publishes a version.json and an APK through StandIn, then drives app.appUpdater
 * through the UI or directly. After each step it waits on the updater's state flow for the
 * expected UpdateState. The first test follows the UI from the badge to the installer intent. The
 * second checks a rejected download and the up-to-date result for an equal version code.
 */
package today.betters.artofgoodlife

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import today.betters.artofgoodlife.data.UpdateState

/** The update feed on the stand-in: badge, notes, download, install intent, errors and up to date. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h2000dp")
class AppUpdateTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val standIn = StandIn()
    private val app = ApplicationProvider.getApplicationContext<GoodLifeApp>()

    @After fun stop() = standIn.close()

    private fun publish(versionCode: Int, versionName: String, apk: ByteArray) {
        // The APK is served before version.json, whose apk_url points at it on the same StandIn.
        standIn.serve("app.apk", apk)
        standIn.serve("version.json", """{"version_code":$versionCode,"version_name":"$versionName",
            "apk_url":"${standIn.url}/app.apk","book_id":"think-again","notes":["Faster sync"]}""".toByteArray())
    }

    /**
     * Polls the updater's current state for up to ten seconds and fails if check never returns
     * true.
     */
    private fun waitForState(check: (UpdateState) -> Boolean) = compose.waitUntil(10_000) { check(app.appUpdater.state.value) }

    @Test fun newerVersionDownloadsAndOpensTheInstaller() {
        // Version code 2 is above the installed build, and the body is two leading bytes followed
        // by 200 KiB of zeros.
        publish(2, "1.1.0", byteArrayOf(0x50, 0x4B) + ByteArray(200 * 1024))
        // Grants the package-install permission on the shadow package manager before anything is
        // downloaded.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        standIn.bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForState { it is UpdateState.UpdateAvailable }
        compose.onNodeWithContentDescription("Update available", useUnmergedTree = true).assertExists()

        compose.onNodeWithContentDescription("Updates & Changelog").performClick()
        compose.onNodeWithText("Update available: v1.1.0 (Build 2)").assertExists()
        compose.onNodeWithText("• Faster sync").assertExists()
        compose.onAllNodesWithText("Installed")[0].assertExists()
        compose.onNodeWithText("Download v1.1.0").performClick()
        waitForState { it is UpdateState.ReadyToInstall }
        // Waits until the app has started an activity, then takes that intent to check its action,
        // MIME type and file provider URI.
        compose.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://today.betters.thinkagain.fileprovider/updates/think-again2.apk", install.data.toString())
        compose.onNodeWithText("APK ready: v1.1.0 (Build 2)").assertExists()
    }

    @Test fun notAnApkEndsInErrorAndAnEqualVersionIsUpToDate() {
        // An HTML body is served where the APK should be, so the download must end in an Error
        // whose message mentions an invalid APK.
        publish(2, "1.1.0", "<html>not found</html>".toByteArray())
        app.appUpdater.checkForUpdate()
        waitForState { it is UpdateState.UpdateAvailable }
        app.appUpdater.downloadAndInstall((app.appUpdater.state.value as UpdateState.UpdateAvailable).remote)
        waitForState { it is UpdateState.Error }
        assertTrue((app.appUpdater.state.value as UpdateState.Error).message.contains("not a valid APK"))

        // Republishing with version code 1 makes the remote equal to the installed build, so the
        // next check must report UpToDate.
        publish(1, "1.0.0", ByteArray(0))
        app.appUpdater.checkForUpdate()
        waitForState { it is UpdateState.UpToDate }
    }
}
