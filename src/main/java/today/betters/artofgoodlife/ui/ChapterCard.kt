/*
 * Lays out one chapter as a card. A header row holds the chapter and part badges on the left and
 * the sync, meditation, bookmark and completion controls on the right. Below it come the title,
 * the optional bias text, and up to two rows of media buttons. Which buttons appear depends on the
 * Chapter's derived slots, so a chapter with no artifact of a type simply lacks that button. Each
 * media button's offline marker is recomputed through MediaResolver during composition. The
 * chapter-level download control depends only on the caller's isDownloaded and progress values.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import today.betters.artofgoodlife.data.Artifact
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.data.MediaResolver
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldDark
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate500
import today.betters.artofgoodlife.ui.theme.Slate600
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800

/**
 * Shows one chapter with its badges, action buttons and media buttons. It holds no state: every
 * flag comes from the caller and every tap is reported through a callback. The optional callbacks
 * default to no-ops, so callers that omit them get buttons that do nothing.
 */
@Composable
fun ChapterCard(
    chapter: Chapter,
    isCompleted: Boolean,
    isBookmarked: Boolean,
    isMeditationCompleted: Boolean = false,
    isDownloaded: Boolean = false,
    progress: ChapterSyncProgress? = null,
    onPlayAudio: (Artifact) -> Unit,
    onPlayVideo: (Artifact) -> Unit,
    onOpenSlides: (Artifact) -> Unit,
    onToggleCompleted: () -> Unit,
    onToggleMeditationCompleted: () -> Unit = {},
    onToggleBookmarked: () -> Unit,
    onSyncChapter: () -> Unit = {},
    onCancelChapterSync: () -> Unit = {},
    onDeleteChapterMedia: () -> Unit = {}
) {
    // LocalContext can only be read during composition, so it is captured here once and reused by
    // every isOfflineAvailable call below.
    val context = LocalContext.current
    // Bookmark and completion are styled independently: a bookmarked chapter gets a 60% amber
    // border, a completed one a 70% alpha background, and a chapter can show both at once.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        border = if (isBookmarked) BorderStroke(1.5.dp, AmberWarning.copy(alpha = 0.6f)) else null,
        colors = CardDefaults.cardColors(
            containerColor = if (isCompleted) Slate800.copy(alpha = 0.7f) else Slate800
        )
    ) {
        // All of the card's content shares a 16 dp inset from the card edge.
        Column(modifier = Modifier.padding(16.dp)) {
            // Header row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f, fill = false) lets the badges shrink into the leftover width but
                // never stretch. With short badges, SpaceBetween leaves the gap in the middle and
                // the buttons sit at the right edge.
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chapter badge is amber when bookmarked and emerald otherwise, both at
                    // 15% alpha, so it matches the card's border state.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = if (isBookmarked) AmberWarning.copy(alpha = 0.15f) else EmeraldPrimary.copy(alpha = 0.15f)
                    ) {
                        chapterNumberBadge(isBookmarked, chapter)
                    }
                    // The part badge is drawn only when partTitle is non-empty, whatever the value
                    // of part.
                    if (chapter.partTitle.isNotEmpty()) {
                        // Part colours cycle every four parts: 1 gets EmeraldPrimary, 2 and 3 get
                        // the two literal colours, and 4 or 0 get AmberWarning. Part 5 wraps back
                        // to EmeraldPrimary. Kotlin's % keeps the sign, so a negative part also
                        // falls through to AmberWarning.
                        val partColor = when (chapter.part % 4) {
                            1 -> EmeraldPrimary
                            2 -> Color(0xFF60A5FA)
                            3 -> Color(0xFFA78BFA)
                            else -> AmberWarning
                        }
                        // The part colour is used at 15% for the fill and 50% for the thin border,
                        // and it is passed on to the badge content. Part 6, for example, gives 6 %
                        // 4 = 2 and so the first literal colour.
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = partColor.copy(alpha = 0.15f),
                            border = BorderStroke(0.5.dp, partColor.copy(alpha = 0.5f))
                        ) {
                            partBadge(chapter, partColor)
                        }
                    }
                }
                // This row has no weight, so it is measured at its natural width before the badge
                // group takes the rest.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // ── Sync / Cancel / Delete chapter media ──
                    if (progress?.isSyncing == true) {
                        // Currently syncing — show progress + cancel button
                        Surface(
                            onClick = onCancelChapterSync,
                            modifier = Modifier.size(30.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = Slate700
                        ) {
                            // The whole 30 dp tile is the cancel target, so tapping the progress
                            // indicator itself stops the sync.
                            syncingIndicator(progress)
                        }
                    } else if (isDownloaded) {
                        // Already offline — show delete button
                        Surface(
                            onClick = onDeleteChapterMedia,
                            modifier = Modifier.height(30.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = EmeraldDark.copy(alpha = 0.2f),
                            border = BorderStroke(1.dp, EmeraldPrimary.copy(alpha = 0.5f))
                        ) {
                            // Reached only when no sync is running. An active sync takes priority
                            // over isDownloaded, so a chapter being fetched again shows cancel,
                            // not delete.
                            deleteMediaContents()
                        }
                    } else {
                        // Not yet synced — show download button
                        IconButton(
                            onClick = onSyncChapter,
                            modifier = Modifier.size(30.dp)
                        ) {
                            // A tap only reports onSyncChapter. This icon stays until the caller
                            // passes a progress whose isSyncing is true, or sets isDownloaded.
                            Icon(
                                imageVector = Icons.Default.CloudDownload,
                                contentDescription = "Sync this chapter's media",
                                tint = Slate500,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                    // Meditation complete button (only if chapter has meditation)
                    if (chapter.guidedMeditation != null) {
                        // Shown only when guidedMeditation is non-null, so chapters without a
                        // meditation have no toggle. When completed, both the fill and the border
                        // turn amber.
                        Surface(
                            onClick = onToggleMeditationCompleted,
                            modifier = Modifier.height(30.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = if (isMeditationCompleted) AmberWarning.copy(alpha = 0.2f) else Slate700,
                            border = BorderStroke(
                                1.dp,
                                if (isMeditationCompleted) AmberWarning else Slate600
                            )
                        ) {
                            // The label gets the same flag that sets the colours, so the text and
                            // the styling switch together.
                            meditationLabel(isMeditationCompleted)
                        }
                    }
                    // The bookmark button keeps a fixed 30 dp size, matching the download button,
                    // while the text buttons only fix their height.
                    IconButton(
                        onClick = onToggleBookmarked,
                        modifier = Modifier.size(30.dp)
                    ) {
                        // Unlike the chapter badge and the card border, this button has no
                        // bookmarked background; only its icon content receives the flag.
                        bookmarkIcon(isBookmarked)
                    }
                    // When completed, this toggle has a 35% emerald fill and an emerald border;
                    // otherwise it has a faded slate fill and a Slate600 border.
                    Surface(
                        onClick = onToggleCompleted,
                        modifier = Modifier.height(30.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isCompleted) EmeraldDark.copy(alpha = 0.35f) else Slate700.copy(alpha = 0.7f),
                        border = BorderStroke(
                            1.dp,
                            if (isCompleted) EmeraldPrimary else Slate600
                        )
                    ) {
                        completedIcon(isCompleted)
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Title
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = chapter.title,
                color = Slate100,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp
            )
            // The spacer is inside the check, so an empty bias leaves no extra gap under the
            // title.
            if (chapter.bias.isNotEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                // The bias text sits under the title in a smaller, muted Slate400 style and wraps
                // across the full width.
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = chapter.bias,
                    color = Slate400,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }

            // The 12 dp gap is always added, even when the chapter has no media rows.
            Spacer(modifier = Modifier.height(12.dp))

            // Media rows: audio items (debate, deep dive, meditation) first, then video and slides

            val hasAudio = chapter.audioDebate != null ||
                    chapter.audioDeepDive != null ||
                    chapter.guidedMeditation != null
            // The second row counts slides as well as video, so a chapter with only a slide deck
            // still gets that row.
            val hasVideo = chapter.videoExplainer != null ||
                    chapter.slideDeck != null

            // For example, a chapter with a debate and a meditation but no deep dive draws two
            // half-width buttons, and one with only a meditation draws a single full-width button.
            if (hasAudio) {
                // Top alignment lines up the buttons' upper edges when a longer label makes one
                // button taller than its neighbours.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each present button has weight 1f, so the row is split evenly. Two buttons
                    // get half the width each, three get a third each.
                    chapter.audioDebate?.let { a ->
                        MediaButton(
                            "🎙️",
                            "Debate", { onPlayAudio(a) },
                            modifier = Modifier.weight(1f),
                            isOfflineAvailable = MediaResolver.isOfflineAvailable(
                                context,
                                chapter.chapterNumber,
                                a
                            )
                        )
                    }
                    // Chapter separates debate from deep dive by title, so both buttons can appear
                    // side by side, each playing its own artifact through onPlayAudio.
                    chapter.audioDeepDive?.let { a ->
                        MediaButton(
                            "🧠",
                            "Deep Dive", { onPlayAudio(a) },
                            modifier = Modifier.weight(1f),
                            isOfflineAvailable = MediaResolver.isOfflineAvailable(
                                context,
                                chapter.chapterNumber,
                                a
                            )
                        )
                    }
                    // The icon and label switch on isMeditationCompleted, and the same flag is
                    // passed as isCompleted so the button styling follows it.
                    chapter.guidedMeditation?.let { a ->
                        MediaButton(
                            if (isMeditationCompleted) "🧘✓" else "🧘",
                            if (isMeditationCompleted) "Meditated" else "Meditate", { onPlayAudio(a) },
                            isCompleted = isMeditationCompleted,
                            isOfflineAvailable = MediaResolver.isOfflineAvailable(
                                context,
                                chapter.chapterNumber,
                                a
                            ),
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            if (hasVideo) {
                // The spacer is added only when both rows are shown. With a single row there is no
                // stray gap above it.
                if (hasAudio) {
                    Spacer(modifier = Modifier.height(6.dp))
                }
                // Video opens through onPlayVideo and slides through onOpenSlides, while every
                // audio button above, meditation included, goes through onPlayAudio.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // isOfflineAvailable is evaluated again on every recomposition, so each
                    // button's marker follows its own file, independent of the chapter-level
                    // isDownloaded flag.
                    chapter.videoExplainer?.let { a ->
                        MediaButton(
                            "🎬",
                            "Video Explainer", { onPlayVideo(a) },
                            modifier = Modifier.weight(1f),
                            isOfflineAvailable = MediaResolver.isOfflineAvailable(
                                context,
                                chapter.chapterNumber,
                                a
                            )
                        )
                    }
                    // The slide deck shares this row with the video; when it is alone, it takes
                    // the full width.
                    chapter.slideDeck?.let { a ->
                        MediaButton(
                            "📊",
                            "Slide Deck", { onOpenSlides(a) },
                            modifier = Modifier.weight(1f),
                            isOfflineAvailable = MediaResolver.isOfflineAvailable(
                                context,
                                chapter.chapterNumber,
                                a
                            )
                        )
                    }
                }
            }
        }
    }
}
