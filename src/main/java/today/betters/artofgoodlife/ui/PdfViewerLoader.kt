/*
 * Opens a chapter's slide PDF for rendering and restores the saved page. load first asks
 * MediaResolver for a local file. Failing that, it uses a file under filesDir/slides_cache, which
 * is either copied from a same-named file in cacheDir or downloaded from the resolved URI through
 * a .tmp file. It then opens the file with PdfRenderer and publishes the descriptor, renderer and
 * page count under renderMutex. Finally it clamps the stored slide position into range and ends
 * loading.
 */
package today.betters.artofgoodlife.ui

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import today.betters.artofgoodlife.GoodLifeApp
import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.data.PlaybackRepository

internal class PdfViewerLoader(
  private val context: Context,
  private val chapter: Chapter,
  private val artifact: Artifact,
  private val renderMutex: Mutex,
  private val playbackRepo: PlaybackRepository,
  private val openPfd: MutableState<ParcelFileDescriptor?>,
  private val renderer: MutableState<PdfRenderer?>,
  private val totalPages: MutableIntState,
  private val currentPageIndex: MutableIntState,
  private val isLoading: MutableState<Boolean>,
) {
  /**
   * load does blocking file and network I/O on whatever dispatcher the caller runs it on, and
   * isLoading ends false on success or after any Exception.
   */
  suspend fun load() {
    try {
      var file: File? =
        MediaResolver.getLocalFile(
          context,
          chapter.chapterNumber,
          artifact.filename,
        )
      // A null result and a path that no longer exists both take the cache and download route.
      if (file == null || !file.exists()) {
        val slidesDir = File(context.filesDir, "slides_cache").also { it.mkdirs() }
        file = File(
          slidesDir,
          "temp_slide_${chapter.chapterNumber}_${artifact.id}.pdf",
        )
        // Reuse a copy left in the cache directory if one is there.
        val oldCacheFile = File(
          context.cacheDir,
          "temp_slide_${chapter.chapterNumber}_${artifact.id}.pdf",
        )
        // Files of 1024 bytes or less are treated as unusable, and the copy happens only when the
        // slides_cache file is absent.
        if (!file.exists() && oldCacheFile.exists() && oldCacheFile.length() > 1024L) {
          oldCacheFile.copyTo(file, overwrite = true)
        }
        // A download runs when the file is still missing or too small, so a 500-byte leftover is
        // replaced.
        if (!file.exists() || file.length() <= 1024L) {
          // This cast requires the application context to be GoodLifeApp.
          val bookSlug = (context.applicationContext as GoodLifeApp).bookRepository.getBookData().bookInfo.bookId
          val uri = MediaResolver.resolveUri(context, chapter.chapterNumber, artifact, bookSlug)
          val tempFile = File(
            slidesDir,
            "temp_slide_${chapter.chapterNumber}_${artifact.id}.pdf.tmp",
          )
          // Writing to a .tmp sibling keeps a partial download from landing directly on the target
          // name, and use closes both streams even if the copy throws.
          URL(uri.toString()).openStream().use { input ->
            FileOutputStream(tempFile).use { output -> input.copyTo(output) }
          }
          // A download of 1024 bytes or less is deleted, and the open below then uses whatever the
          // target file holds, throwing if it is absent.
          if (tempFile.exists() && tempFile.length() > 1024L) {
            if (file.exists()) file.delete()
            tempFile.renameTo(file)
          } else {
            tempFile.delete()
          }
        }
      }
      val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
      // A file that is not a PDF fails here, so the descriptor is closed before the catch below.
      val pdfRenderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
      // The descriptor, renderer and page count are written together under renderMutex, so code
      // holding the same lock sees all three updated at once.
      renderMutex.withLock {
        openPfd.value = pfd
        renderer.value = pdfRenderer
        totalPages.intValue = pdfRenderer.pageCount
      }
      // The saved index is clamped: for a 12-page file a stored 15 becomes 11, and for a zero-page
      // file the upper bound is raised to 0 so the range stays valid.
      val lastPage =
        playbackRepo.getSlidePosition(artifact.id)
          .coerceIn(0, (pdfRenderer.pageCount - 1).coerceAtLeast(0))
      currentPageIndex.intValue = lastPage
      isLoading.value = false
    } catch (e: Exception) {
      // On failure the stack trace is printed, and this catch leaves currentPageIndex as it was.
      e.printStackTrace()
      isLoading.value = false
    }
  }
}
