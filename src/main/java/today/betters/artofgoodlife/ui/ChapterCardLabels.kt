/*
 * Supplies the content drawn inside a chapter card's badges and small buttons, each choosing its
 * text, icon and colour from the flags passed in. Most hand a label and a tint to PillText, while
 * the part badge and the bookmark icon draw Text or Icon directly. None holds state or handles
 * taps, so the card that calls them owns the click targets and must pass current flags.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.data.ChapterSyncProgress
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate500

// Contents of ChapterCard's badges and small buttons.

@Composable
internal fun chapterNumberBadge(isBookmarked: Boolean, chapter: Chapter) {
    // Pinning changes both the prefix and the colour: chapter 7 pinned gives "🔖 Ch 7" in amber,
    // and unpinned gives "Ch 7" in emerald.
    PillText(
        if (isBookmarked) "🔖 Ch ${chapter.chapterNumber}" else "Ch ${chapter.chapterNumber}",
        if (isBookmarked) AmberWarning else EmeraldPrimary,
        FontWeight.Bold,
    )
}

@Composable
internal fun partBadge(chapter: Chapter, partColor: Color) {
    // Part 2 titled "Habits" reads "Part 2: Habits". The single line clips a long title instead of
    // growing the badge.
    Text(
        text = "Part ${chapter.part}: ${chapter.partTitle}",
        color = partColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
    )
}

@Composable
internal fun syncingIndicator(progress: ChapterSyncProgress) {
    // The box fills its parent and centres both children, so the 12 dp close mark sits inside the
    // 22 dp ring drawn from progress.fraction.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            progress = { progress.fraction },
            modifier = Modifier.size(22.dp),
            color = EmeraldPrimary,
            strokeWidth = 2.dp,
        )
        // The icon has no click handler of its own; its description names the cancel action for
        // screen readers.
        Icon(Icons.Default.Close, contentDescription = "Cancel download", tint = Slate400, modifier = Modifier.size(12.dp))
    }
}

@Composable
internal fun deleteMediaContents() {
    PillText("💾 Delete", EmeraldPrimary)
}

@Composable
internal fun meditationLabel(isMeditationCompleted: Boolean) {
    // A completed meditation adds a check mark and turns the grey label amber.
    PillText(if (isMeditationCompleted) "🧘 ✓" else "🧘", if (isMeditationCompleted) AmberWarning else Slate400)
}

@Composable
internal fun bookmarkIcon(isBookmarked: Boolean) {
    // The description names the action a tap would take, so a pinned chapter reads "Unpin
    // chapter".
    Icon(
        imageVector = if (isBookmarked) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
        contentDescription = if (isBookmarked) "Unpin chapter" else "Pin chapter",
        tint = if (isBookmarked) AmberWarning else Slate500,
        modifier = Modifier.size(16.dp),
    )
}

@Composable
internal fun completedIcon(isCompleted: Boolean) {
    // Done shows the emerald "✓ Done"; otherwise the light "Mark Done" names the action still to
    // take.
    PillText(if (isCompleted) "✓ Done" else "Mark Done", if (isCompleted) EmeraldPrimary else Slate100)
}
