package today.betters.artofgoodlife.data

import java.io.File

/**
 * App-wide state of the in-app updater.
 */
sealed class UpdateState {
    /** Nothing going on. */
    object Idle : UpdateState()

    /** A check is in flight. */
    object Checking : UpdateState()

    /** Check is done and no newer version was found. */
    data class UpToDate(val checkedAtMs: Long) : UpdateState()

    /** A newer version is available. */
    data class UpdateAvailable(val remote: RemoteVersionInfo) : UpdateState()

    /** APK download in progress, with [bytesRead] of [totalBytes] done. */
    data class Downloading(
        val remote: RemoteVersionInfo,
        val progressFraction: Float,
        val bytesRead: Long,
        val totalBytes: Long
    ) : UpdateState()

    /** APK is on disk at [apkFile]. */
    data class ReadyToInstall(
        val remote: RemoteVersionInfo,
        val apkFile: File
    ) : UpdateState()

    /** Something failed; [remote] is the version involved, if any. */
    data class Error(
        val message: String,
        val remote: RemoteVersionInfo? = null
    ) : UpdateState()
}
