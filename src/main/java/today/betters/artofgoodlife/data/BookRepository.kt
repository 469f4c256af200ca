/*
 * Reads book content from the bundled data.json asset with Gson, keeps it in memory and answers
 * chapter lookups and searches from that copy. Every public method goes through loadData. Only the
 * first call parses the asset, and the constructor makes that call, which also prunes stale cache
 * and media through MediaResolver. If the read or parse fails, a fallback BookData with no
 * chapters is cached instead, so later calls never retry the asset.
 */
package today.betters.artofgoodlife.data

import android.content.Context

import com.google.gson.Gson

import java.io.InputStreamReader

class BookRepository(private val context: Context) {
    private val gson = Gson()
    /**
     * Null only before the first load; nothing resets it.
     */
    private var cachedData: BookData? = null

    init {
        // Load and cache the data as soon as the repository is created.
        // This is also where stale media gets pruned.
        loadData()
    }

    private fun loadData(): BookData {
        cachedData?.let { return it }
        return try {
            context.assets.open("data.json").use { inputStream ->
                InputStreamReader(inputStream).use { reader ->
                    val data = gson.fromJson(reader, BookData::class.java)
                    // Cached before pruning, so if pruning throws, the catch block overwrites this
                    // with the fallback.
                    cachedData = data
                    // Remove cached files and media no longer referenced by the data.
                    MediaResolver.pruneStaleCacheAndMedia(context, data!!)
                    data
                }
            }
        } catch (e: Exception) {
            // The fallback has zero chapters, so lookups return null and searches return empty
            // lists for the rest of the process.
            e.printStackTrace()
            // Emergency fallback if data loading fails
            BookData(
                BookInfo(
                    "art-of-good-life",
                    "The Art of the Good Life",
                    "52 Shortcuts",
                    "Rolf Dobelli",
                    52
                ),
                emptyList()
            ).also { cachedData = it }
        }
    }

    fun getBookData(): BookData = loadData()

    fun getChapters(): List<Chapter> = loadData().chapters

    fun getChapter(chapterNumber: Int): Chapter? {
        return getChapters().find { it.chapterNumber == chapterNumber }
    }

    /**
     * Tries chapters tagged with the part first, then the part's range from bookInfo, and last the
     * fixed ranges. Chapter bounds win over week bounds when positive: for example, startChapter 0
     * and startWeek 18 give a start of 18.
     */
    fun getChaptersForPart(partNumber: Int): List<Chapter> {
        val data = getBookData()
        val chaptersFromData = data.chapters.filter { it.part == partNumber }
        if (chaptersFromData.isNotEmpty()) return chaptersFromData

        val part = data.bookInfo.parts.find { it.part == partNumber }
        if (part != null) {
            val start = if (part.startChapter > 0) part.startChapter else part.startWeek
            val end = if (part.endChapter > 0) part.endChapter else part.endWeek
            return data.chapters.filter { it.chapterNumber in start..end || it.part == partNumber }
        }

        // Fallback for missing parts definition in data.json
        return when (partNumber) {
            // Fixed split used when no part definition exists: 1..17, 18..35 and 36..52. Any other
            // part number yields an empty list.
            1 -> data.chapters.filter { it.chapterNumber in 1..17 || it.part == 1 }
            2 -> data.chapters.filter { it.chapterNumber in 18..35 || it.part == 2 }
            3 -> data.chapters.filter { it.chapterNumber in 36..52 || it.part == 3 }
            else -> emptyList()
        }
    }

    /**
     * Scans chapters in list order and returns the first artifact whose id matches.
     */
    fun findArtifact(artifactId: String): Pair<Chapter, Artifact>? {
        for (chapter in getChapters()) {
            val artifact = chapter.artifacts.find { it.id == artifactId }
            if (artifact != null) return chapter to artifact
        }
        return null
    }

    /**
     * A blank query matches every chapter. Otherwise it matches a case-insensitive substring of
     * the title or bias, or the exact chapter number, so "7" also matches titles containing 7. The
     * filter is compared in upper case, and an unknown filter behaves like ALL.
     */
    fun searchChapters(query: String, filterType: String = "ALL"): List<Chapter> {
        val chapters = getChapters()
        val normalizedQuery = query.trim().lowercase()

        return chapters.filter { chapter ->
            val matchesQuery = normalizedQuery.isEmpty() ||
                    chapter.title.lowercase().contains(normalizedQuery) ||
                    chapter.bias.lowercase().contains(normalizedQuery) ||
                    chapter.chapterNumber.toString() == normalizedQuery

            val matchesFilter = when (filterType.uppercase()) {
                "ALL" -> true
                "AUDIO" -> chapter.audioDebate != null || chapter.audioDeepDive != null || chapter.guidedMeditation != null
                "VIDEO" -> chapter.videoExplainer != null
                "AUDIO_DEEP_DIVE" -> chapter.audioDeepDive != null
                "MEDITATION" -> chapter.guidedMeditation != null
                "AUDIO_DEBATE" -> chapter.audioDebate != null
                "SLIDE_DECK" -> chapter.slideDeck != null
                else -> true
            }

            // A chapter is kept only when both tests pass.
            matchesQuery && matchesFilter
        }
    }
}
