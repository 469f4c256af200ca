/*
 * Finds a chapter artifact's media file on device storage, turns an artifact into a playback or
 * download address, picks a folder to save downloads in, and deletes media and slide files the
 * current book no longer lists. getLocalFile is the shared lookup behind resolveUri,
 * isOfflineAvailable, isChapterFullyDownloaded and getChapterDownloadedBytes, so its size
 * threshold and search order apply to all of them. resolveUri and getRemoteDownloadUrl use the
 * same remote fallback chain: remoteUrl, then url, then a server base joined to an asset path.
 * Nothing is cached between calls, so every lookup rescans the disk.
 */
package today.betters.artofgoodlife.data

import android.content.Context
import android.net.Uri
import java.io.File
import today.betters.artofgoodlife.GoodLifeApp

object MediaResolver {

    /**
     * Scans external SD cards, USB/OTG connected drives, and primary app storage
     * to discover bundled or offline-cached media files.
     */
    fun getLocalFile(context: Context, chapterNumber: Int, filename: String?): File? {
        // A null or empty filename returns null right away, so resolveUri goes straight to its
        // remote fallbacks.
        if (filename.isNullOrEmpty()) return null

        // 1. Scan ALL external volumes/cards via standard Android API
        try {
            // Gives one directory per storage volume the app can see, and entries can be null for
            // volumes that are not mounted, which the next check skips.
            val externalDirs = context.getExternalFilesDirs("media")
            for (baseDir in externalDirs) {
                if (baseDir == null || !baseDir.exists()) continue

                // Direct chapter folder resolution
                val chapterSubFile = File(baseDir, "chapter_$chapterNumber/$filename")
                // The file must be larger than 1024 bytes. A file of exactly 1024 bytes is skipped
                // and the search goes on.
                if (chapterSubFile.exists() && chapterSubFile.length() > 1024) return chapterSubFile

                // Check one level deeper in sub-directories
                val subDirs = baseDir.listFiles()
                if (subDirs != null) {
                    for (sub in subDirs) {
                        if (sub.isDirectory) {
                            // This one-level-deeper check is what finds files saved by
                            // getStorageDirectory, since <media>/<bookSlug>/chapter_N/filename
                            // puts the book slug in sub. The first subfolder in listFiles order
                            // that has a match wins, whatever book it belongs to.
                            val nestedChapterFile = File(sub, "chapter_$chapterNumber/$filename")
                            if (nestedChapterFile.exists() && nestedChapterFile.length() > 1024) return nestedChapterFile
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        // 2. Direct-path scanning of physical USB, OTG, and secondary card mount points
        val physicalStoragePaths = listOf(
            File("/storage"),
            File("/mnt/usb_storage"),
            File("/mnt/media_rw"),
            File("/storage/usbotg")
        )

        // Each root has its own try, so a read failure under one mount root does not stop the
        // search of the others. listFiles returns null for folders the app cannot read.
        for (root in physicalStoragePaths) {
            try {
                if (root.exists() && root.isDirectory) {
                    val vols = root.listFiles()
                    if (vols != null) {
                        for (vol in vols) {
                            // Check struct: /storage/volname/media/chapter_X/file.mp3
                            val mediaDir = File(vol, "media")
                            if (mediaDir.exists() && mediaDir.isDirectory) {
                                // Check direct chapter folder
                                val chapterFolder = File(mediaDir, "chapter_$chapterNumber/$filename")
                                if (chapterFolder.exists() && chapterFolder.length() > 1024) return chapterFolder
                                
                                // Check nested books folders
                                val books = mediaDir.listFiles()
                                if (books != null) {
                                    for (book in books) {
                                        if (book.isDirectory) {
                                            val nestedFile = File(book, "chapter_$chapterNumber/$filename")
                                            if (nestedFile.exists() && nestedFile.length() > 1024) return nestedFile
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {}
        }

        // 3. Check internal app-private storage under context.filesDir / media / chapter_X / filename
        val internalMediaBase = File(context.filesDir, "media")
        // Unlike the two earlier phases, this phase has no try, so an exception here reaches the
        // caller.
        if (internalMediaBase.exists()) {
            val chapterSubFile = File(internalMediaBase, "chapter_$chapterNumber/$filename")
            if (chapterSubFile.exists() && chapterSubFile.length() > 1024) return chapterSubFile
            
            val subDirs = internalMediaBase.listFiles()
            if (subDirs != null) {
                for (sub in subDirs) {
                    if (sub.isDirectory) {
                        val nestedFile = File(sub, "chapter_$chapterNumber/$filename")
                        if (nestedFile.exists() && nestedFile.length() > 1024) return nestedFile
                    }
                }
            }
        }

        return null
    }

    /**
     * The local copy takes priority over every remote source, so a downloaded file is played even
     * when the artifact has a remote URL.
     */
    fun resolveUri(context: Context, chapterNumber: Int, artifact: Artifact, bookSlug: String = "stoic-handbook"): Uri {
        // Priority 0: Local Offline Storage
        val localFile = getLocalFile(context, chapterNumber, artifact.filename)
        if (localFile != null) {
            return Uri.fromFile(localFile)
        }

        // Priority 1: Remote URL
        val remoteUrl = artifact.remoteUrl
        // The prefix test "http" also accepts "https" and any other string that begins with those
        // four letters.
        if (!remoteUrl.isNullOrEmpty() && remoteUrl.startsWith("http")) {
            return Uri.parse(remoteUrl)
        }
        
        // Priority 2: Direct remote URL
        if (artifact.url.startsWith("http")) {
            return Uri.parse(artifact.url)
        }
        
        // Priority 3: Fallback to R2 storage bucket path
        val assetPath = artifact.assetPath ?: "media/$bookSlug/chapter_$chapterNumber/${artifact.filename ?: "ch_${chapterNumber}_${artifact.id}.mp3"}"
        // The server setting is read through GoodLifeApp.instance rather than the context
        // argument. When the setting is null, the built-in base is used.
        val r2BaseUrl = serverUrlSetting(GoodLifeApp.instance) ?: "https://media.example"
        return Uri.parse("$r2BaseUrl/$assetPath")
    }

    fun getRemoteDownloadUrl(artifact: Artifact, bookSlug: String = "stoic-handbook", chapterNumber: Int): String {
        val remoteUrl = artifact.remoteUrl
        if (!remoteUrl.isNullOrEmpty() && (remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://"))) {
            return remoteUrl
        }

        if (artifact.url.startsWith("http://") || artifact.url.startsWith("https://")) {
            return artifact.url
        }

        val assetPath = artifact.assetPath ?: "media/$bookSlug/chapter_$chapterNumber/${artifact.filename ?: "ch_${chapterNumber}_${artifact.id}.mp3"}"
        val r2BaseUrl = serverUrlSetting(GoodLifeApp.instance) ?: "https://media.example"
        return "$r2BaseUrl/$assetPath"
    }

    /**
     * Checks if a media file is downloaded/accessible locally.
     */
    fun isOfflineAvailable(context: Context, chapterNumber: Int, artifact: Artifact): Boolean {
        return getLocalFile(context, chapterNumber, artifact.filename) != null
    }

    /**
     * Checks if ALL artifacts of a chapter are downloaded and accessible locally.
     */
    fun isChapterFullyDownloaded(context: Context, chapter: Chapter): Boolean {
        // An artifact-less chapter returns false here, because all on an empty list would return
        // true.
        if (chapter.artifacts.isEmpty()) return false
        return chapter.artifacts.all { artifact ->
            isOfflineAvailable(context, chapter.chapterNumber, artifact)
        }
    }

    /**
     * Returns total downloaded size (in bytes) of all local assets in a chapter.
     */
    fun getChapterDownloadedBytes(context: Context, chapter: Chapter): Long {
        // The sizes come from the files getLocalFile finds. Two artifacts with the same filename
        // resolve to the same file and are counted twice.
        var total = 0L
        for (artifact in chapter.artifacts) {
            val localFile = getLocalFile(context, chapter.chapterNumber, artifact.filename)
            if (localFile != null && localFile.exists()) {
                total += localFile.length()
            }
        }
        return total
    }

    /**
     * Gets the proper directory in primary external app storage to save chapter media files.
     * Structure: <APP_PRIVATE_EXT_DIR>/media/<bookSlug>/chapter_<number>/
     */
    fun getStorageDirectory(context: Context, bookSlug: String, chapterNumber: Int): File {
        // This returns null when external storage is not available, and the code then falls back
        // to internal storage.
        val externalDir = context.getExternalFilesDir("media")
        if (externalDir != null) {
            val targetDir = File(externalDir, "$bookSlug/chapter_$chapterNumber")
            // If mkdirs fails, the code drops to the internal fallback instead of returning a
            // folder that does not exist.
            if (targetDir.exists() || targetDir.mkdirs()) {
                return targetDir
            }
        }
        // Fallback to internal storage filesDir if external is unavailable or cannot be created
        val internalDir = File(context.filesDir, "media/$bookSlug/chapter_$chapterNumber")
        if (!internalDir.exists()) {
            // The mkdirs result is not checked, so the returned folder may still be missing.
            internalDir.mkdirs()
        }
        return internalDir
    }

    /**
     * Prunes stale media files and cached slides that are not referenced by the current BookData.
     */
    fun pruneStaleCacheAndMedia(context: Context, bookData: BookData) {
        // Any exception ends pruning silently, part way through, with the files handled so far
        // already deleted.
        try {
            val allValidArtifactIds = mutableSetOf<String>()
            // An empty bookId falls back to the same default slug that resolveUri uses.
            val bookSlug = bookData.bookInfo.bookId.ifEmpty { "stoic-handbook" }

            for (chapter in bookData.chapters) {
                // 1. Prune stale files in local media directories
                val validFilenamesInChapter = chapter.artifacts.mapNotNull { it.filename }.toSet()

                for (artifact in chapter.artifacts) {
                    if (artifact.id.isNotEmpty()) {
                        allValidArtifactIds.add(artifact.id)
                    }
                }

                // Candidate chapter directories in external and internal app storage
                val potentialDirs = mutableListOf<File>()
                context.getExternalFilesDir("media")?.let { extMedia ->
                    potentialDirs.add(File(extMedia, "$bookSlug/chapter_${chapter.chapterNumber}"))
                    potentialDirs.add(File(extMedia, "chapter_${chapter.chapterNumber}"))
                }
                potentialDirs.add(File(context.filesDir, "media/$bookSlug/chapter_${chapter.chapterNumber}"))
                potentialDirs.add(File(context.filesDir, "media/chapter_${chapter.chapterNumber}"))

                for (dir in potentialDirs) {
                    if (dir.exists() && dir.isDirectory) {
                        val mediaFiles = dir.listFiles()
                        if (mediaFiles != null) {
                            for (file in mediaFiles) {
                                // Only plain files are deleted, and subfolders are left in place.
                                // A file that is valid only for some other chapter is still
                                // deleted from this chapter's folder.
                                if (file.isFile && !validFilenamesInChapter.contains(file.name)) {
                                    file.delete()
                                }
                            }
                        }
                    }
                }
            }

            // 2. Prune transient PDF slides in cacheDir where the matching artifact no longer exists
            val cacheDir = context.cacheDir
            if (cacheDir != null) {
                val cachedFiles = cacheDir.listFiles()
                if (cachedFiles != null) {
                    for (cFile in cachedFiles) {
                        // Only cache files named temp_slide_*.pdf are considered. Other cache
                        // files are left alone.
                        if (cFile.isFile && cFile.name.startsWith("temp_slide_") && cFile.name.endsWith(".pdf")) {
                            // The match is by substring. For example, an id "7" keeps
                            // temp_slide_17.pdf, and if the book has no artifact ids, every temp
                            // slide is deleted.
                            val isOrphan = allValidArtifactIds.none { id ->
                                cFile.name.contains(id)
                            }
                            if (isOrphan) {
                                cFile.delete()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {}
    }
}
