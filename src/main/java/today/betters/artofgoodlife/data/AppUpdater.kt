/*
 * Checks a remote version.json against the installed app version, downloads a newer APK into the
 * cache directory and hands it to the system package installer. Progress and outcomes are
 * published through the two state flows. checkForUpdate and downloadAndInstall share one
 * activeJob, so starting either cancels whatever the other was doing. All HTTP goes through
 * openConnectionFollowingRedirects, which follows redirects by hand. The companion functions parse
 * the JSON and compare versions, and can be used without an instance.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import today.betters.artofgoodlife.util.AppLogger

class AppUpdater(
    private val context: Context,
    private val progressSyncManager: ProgressSyncManager
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later checks and
     * downloads can still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the one check or download in flight; reassigned on each start after the previous job
     * is cancelled.
     */
    private var activeJob: Job? = null

    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /**
     * Set only by checkForUpdate: true when the last completed check found a newer version. Errors
     * leave it unchanged.
     */
    private val _hasUpdateBadge = MutableStateFlow(false)
    val hasUpdateBadge: StateFlow<Boolean> = _hasUpdateBadge.asStateFlow()

    fun getInstalledVersion(): InstalledVersionInfo = getInstalledVersionInfo(context)

    /**
     * If the package manager query throws, the code assumes installs are allowed and lets
     * installApk try the intent.
     */
    fun canRequestPackageInstalls(): Boolean = try {
        context.packageManager.canRequestPackageInstalls()
    } catch (_: Exception) {
        true
    }

    fun openInstallPermissionSettings() {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun checkForUpdate(silent: Boolean = false) {
        // Skips the call while a visible check or any download is running. A silent check never
        // sets Checking, so a second call during one cancels it and starts again.
        if (_state.value is UpdateState.Checking || _state.value is UpdateState.Downloading) return
        activeJob?.cancel()
        activeJob = scope.launch {
            // A silent check leaves the current state showing. Its failures are only logged.
            if (!silent) _state.value = UpdateState.Checking

            try {
                // The timestamp query parameter, together with the no-cache headers, keeps caches
                // from serving an old version.json.
                val url = progressSyncManager.getSyncBaseUrl().trimEnd(*charArrayOf()) +
                    "/version.json?t=${System.currentTimeMillis()}"
                val rawJson = fetchTextFollowingRedirects(url)
                val remote = parseVersionJson(rawJson)
                    ?: throw IllegalStateException("Invalid version.json response")

                val installed = getInstalledVersion()
                if (isUpdateAvailable(
                        installedCode = installed.versionCode,
                        installedName = installed.versionName,
                        remoteCode = remote.versionCode,
                        remoteName = remote.versionName
                    )
                ) {
                    _hasUpdateBadge.value = true
                    _state.value = UpdateState.UpdateAvailable(remote)
                } else {
                    _hasUpdateBadge.value = false
                    // A silent check must not replace a downloaded APK waiting to install with
                    // UpToDate. Note that a silent check that finds an update still overwrites
                    // ReadyToInstall with UpdateAvailable.
                    if (!silent || _state.value !is UpdateState.ReadyToInstall) {
                        _state.value = UpdateState.UpToDate(System.currentTimeMillis())
                    }
                }
            } catch (e: Exception) {
                AppLogger.e("AppUpdater", "Update check failed: ${e.message}")
                if (!silent) {
                    _state.value = UpdateState.Error("Unable to check updates: ${e.message ?: "Network error"}")
                }
            }
        }
    }

    /**
     * Skips the call only while downloading. A call during Checking cancels that check through
     * activeJob.
     */
    fun downloadAndInstall(remote: RemoteVersionInfo) {
        if (_state.value is UpdateState.Downloading) return
        activeJob?.cancel()
        activeJob = scope.launch {
            _state.value = UpdateState.Downloading(
                remote = remote,
                progressFraction = 0f,
                bytesRead = 0L,
                totalBytes = -1L
            )

            try {
                val updateDir = File(context.cacheDir, "updates")
                updateDir.mkdirs()
                // Clears every leftover .apk or .part file, including one from an earlier
                // ReadyToInstall, so only one update file stays in the cache.
                updateDir.listFiles()?.forEach { f ->
                    if (f.name.endsWith(".apk") || f.name.endsWith(".part")) f.delete()
                }

                val finalFile = File(updateDir, "${remote.bookId}${remote.versionCode}.apk")
                val tempFile = File(updateDir, "${remote.bookId}${remote.versionCode}.apk.part")

                // Example: 5,242,880 of 10,485,760 bytes gives 0.5. When the server sends no
                // length, total is -1 and the fraction stays at 0.
                downloadFileFollowingRedirects(remote.apkUrl, tempFile) { downloaded, total ->
                    val progress = if (total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else 0f
                    _state.value = UpdateState.Downloading(
                        remote = remote,
                        progressFraction = progress,
                        bytesRead = downloaded,
                        totalBytes = total
                    )
                }

                // Rejects files under 102,400 bytes, or files without the ZIP signature that every
                // APK starts with. This catches HTML error pages and truncated bodies served with
                // a 2xx status.
                if (!tempFile.exists() || tempFile.length() < 100 * 1024 || !isValidApkHeader(tempFile)) {
                    tempFile.delete()
                    throw IllegalStateException("Downloaded file is not a valid APK package.")
                }

                if (finalFile.exists()) finalFile.delete()
                // The .part name becomes .apk only after validation, so a file with the final name
                // has always passed the header and size checks.
                if (!tempFile.renameTo(finalFile)) {
                    throw IllegalStateException("Failed to finalize APK file.")
                }

                _state.value = UpdateState.ReadyToInstall(remote = remote, apkFile = finalFile)
                // startActivity runs on the main thread. The state is already ReadyToInstall, so
                // the UI can offer installApk again if this launch returns false.
                withContext(Dispatchers.Main) {
                    installApk(finalFile)
                }
            } catch (e: Exception) {
                AppLogger.e("AppUpdater", "APK download failed: ${e.message}")
                _state.value = UpdateState.Error("Download failed: ${e.message ?: "Unknown error"}", remote)
            }
        }
    }

    /**
     * Returns false when the file is gone or install permission is missing. In the second case it
     * opens the settings screen, so the caller must retry after the user returns.
     */
    fun installApk(apkFile: File): Boolean {
        if (!apkFile.exists()) return false
        if (!canRequestPackageInstalls()) {
            openInstallPermissionSettings()
            return false
        }
        return try {
            // FileProvider throws if no provider with this authority covering the cache path is
            // configured. The catch below turns that into false.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            AppLogger.e("AppUpdater", "Install intent failed: ${e.message}")
            false
        }
    }

    private fun isValidApkHeader(file: File): Boolean {
        return try {
            file.inputStream().use { input ->
                val magic = ByteArray(2)
                val bytes = input.read(magic)
                bytes == 2 && magic[0] == 0x50.toByte() && magic[1] == 0x4B.toByte() // PK
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Each pass opens one connection, and a 3xx response moves to the next URL. Five passes mean
     * at most four redirects are followed before the fifth response is returned, or "Too many
     * redirects" is thrown. A 3xx without a Location header is returned as is, and callers then
     * fail it as a non-2xx status.
     */
    private fun openConnectionFollowingRedirects(rawUrl: String): HttpURLConnection {
        var currentUrl = rawUrl
        repeat(5) {
            val conn = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 60_000
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Pragma", "no-cache")
            }
            val code = conn.responseCode
            if (code in 300..399) {
                val location = conn.getHeaderField("Location") ?: return conn
                conn.disconnect()
                val previous = URL(currentUrl)
                // Resolving against the previous URL lets relative Location values such as
                // "/files/app.apk" work.
                val next = URL(previous, location)
                // Refuses an HTTPS to HTTP downgrade anywhere in the chain. HTTP to HTTPS is
                // allowed.
                if (previous.protocol.equals("https", ignoreCase = true) &&
                    !next.protocol.equals("https", ignoreCase = true)
                ) {
                    throw IllegalStateException("Redirect from HTTPS to ${next.protocol} is not allowed")
                }
                currentUrl = next.toString()
            } else {
                return conn
            }
        }
        throw IllegalStateException("Too many redirects")
    }

    internal fun fetchTextFollowingRedirects(rawUrl: String): String {
        val conn = openConnectionFollowingRedirects(rawUrl)
        return try {
            // responseCode is already cached from the redirect step, so reading it again makes no
            // new request.
            if (conn.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${conn.responseCode}")
            }
            InputStreamReader(conn.inputStream, Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    private fun downloadFileFollowingRedirects(
        rawUrl: String,
        dstFile: File,
        onProgress: (downloaded: Long, total: Long) -> Unit
    ) {
        val conn = openConnectionFollowingRedirects(rawUrl)
        try {
            if (conn.responseCode !in 200..299) {
                throw IllegalStateException("HTTP ${conn.responseCode}")
            }
            val total = conn.contentLengthLong
            var downloaded = 0L
            var lastTick = 0L
            conn.inputStream.use { input ->
                dstFile.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val bytes = input.read(buffer)
                        if (bytes <= 0) break
                        output.write(buffer, 0, bytes)
                        downloaded += bytes
                        val now = System.currentTimeMillis()
                        // Progress is reported at most every 120 ms, plus once when the declared
                        // length is reached, so the state flow is not flooded for each 16 KB
                        // buffer.
                        if (now - lastTick >= 120L || (total > 0 && downloaded >= total)) {
                            onProgress(downloaded, total)
                            lastTick = now
                        }
                    }
                    output.flush()
                }
            }
            // The final call reports the true last count even when the last chunk fell inside the
            // throttle window or the length is unknown.
            onProgress(downloaded, total)
        } finally {
            conn.disconnect()
        }
    }

    companion object {
        fun getInstalledVersionInfo(context: Context): InstalledVersionInfo {
            return try {
                // On failure, or when versionName is null, "1.0.0" and code 1 are used. Note that
                // the long version code is narrowed with toInt.
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                InstalledVersionInfo(
                    versionName = packageInfo.versionName ?: "1.0.0",
                    versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
                )
            } catch (_: Exception) {
                InstalledVersionInfo(versionName = "1.0.0", versionCode = 1)
            }
        }

        /**
         * Returns null when the body is not a JSON object or lacks version_code, version_name or
         * apk_url. book_id, release_date and title default to empty strings. Non-string items in
         * notes are dropped, but a notes value that is not an array makes getAsJsonArray throw, so
         * the whole result is null.
         */
        fun parseVersionJson(rawJson: String): RemoteVersionInfo? {
            return try {
                val root = JsonParser.parseString(rawJson).asJsonObject

                val versionCode = root.get("version_code")?.asInt ?: return null
                val versionName = root.get("version_name")?.asString ?: return null
                val apkUrl = root.get("apk_url")?.asString ?: return null
                val bookId = root.get("book_id")?.asString ?: ""
                val releaseDate = root.get("release_date")?.asString ?: ""
                val title = root.get("title")?.asString ?: ""

                val notesArray = root.getAsJsonArray("notes")
                val notes = notesArray?.mapNotNull { element ->
                    runCatching { element.asString }.getOrNull()
                } ?: emptyList()

                RemoteVersionInfo(
                    bookId = bookId,
                    versionCode = versionCode,
                    versionName = versionName,
                    apkUrl = apkUrl,
                    releaseDate = releaseDate,
                    title = title,
                    notes = notes
                )
            } catch (_: Exception) {
                null
            }
        }

        /**
         * The version code decides first. Names are compared only when codes are equal. Example:
         * codes 12 and 12 with "1.4.1" against "1.4.0" gives true.
         */
        fun isUpdateAvailable(
            installedCode: Int,
            installedName: String,
            remoteCode: Int,
            remoteName: String
        ): Boolean {
            if (remoteCode > installedCode) return true
            if (remoteCode < installedCode) return false
            return compareSemver(remoteName, installedName) > 0
        }

        /**
         * Each dot-separated part is read as its leading digits, defaulting to 0, and the shorter
         * list is padded with zeros. Example: "1.10" against "1.9.3" gives [1,10] and [1,9,3];
         * index 1 compares 10 with 9, so the result is positive. "2.0-beta" reads as [2,0], and
         * "1.2" equals "1.2.0".
         */
        fun compareSemver(a: String, b: String): Int {
            val aParts = a.trim().removePrefix("").split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val bParts = b.trim().removePrefix("").split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val max = maxOf(aParts.size, bParts.size)
            for (i in 0 until max) {
                val aPart = aParts.getOrElse(i) { 0 }
                val bPart = bParts.getOrElse(i) { 0 }
                if (aPart != bPart) return aPart.compareTo(bPart)
            }
            return 0
        }
    }
}
