/*
 * Renders a tappable card that resumes the last played item described by a PlaybackRecord. The
 * record's mediaType string picks one of three presentations, and its position and duration fields
 * are read differently for slides and for timed media. A tap only calls onContinue, so the card
 * keeps no state and leaves the resume itself to the caller.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.PlaybackRecord
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate900

// Draws the "continue listening" card: it picks an icon and labels from the playback record,
// then lays out the icon, header text, title and progress inside a clickable card.
@Composable
fun ContinueListeningCard(record: PlaybackRecord, onContinue: () -> Unit) {
    // mediaType is matched as exact strings; any other value, including a different letter case,
    // falls back to the play icon and the plain "Resume Chapter" label.
    val isVideo = record.mediaType == "VIDEO"
    val isSlideDeck = record.mediaType == "SLIDE_DECK"
    // Slides are checked first in both whens, though exact matching means at most one flag is
    // true. Any other mediaType string gets the play icon.
    val icon = when {
        isSlideDeck -> Icons.Filled.Slideshow
        isVideo -> Icons.Filled.Videocam
        else -> Icons.Filled.PlayArrow
    }
    // Chapter 5 as a video reads "Resume Video: Chapter 5", and as slides it reads "Resume Slides:
    // Chapter 5".
    val label = when {
        isSlideDeck -> "Resume Slides: Chapter ${record.chapterNumber}"
        isVideo -> "Resume Video: Chapter ${record.chapterNumber}"
        else -> "Resume Chapter ${record.chapterNumber}"
    }
    // Slide decks reuse positionMs as a zero-based page index and durationMs as the page count, so
    // positionMs 0 with durationMs 12 shows "Page 1 / 12". Other media show elapsed time only,
    // with minutes not wrapped into hours: 125000 ms shows "2:05" and 3725000 ms shows "62:05".
    val progressPart = if (isSlideDeck) {
        "Page ${record.positionMs + 1} / ${record.durationMs}"
    } else {
        "${record.positionMs / 1000 / 60}:${String.format("%02d", (record.positionMs / 1000) % 60)}"
    }

    // The whole card is one click target that only calls onContinue, with no separate buttons
    // inside.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onContinue),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Slate700)
    ) {
        // The weighted inner row takes all free width, so SpaceBetween has no slack left and the
        // progress text ends at the right padding edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the icon and text block take only the width left after the progress
            // text, so the progress stays fully visible at the right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 44 dp emerald circle holds a 24 dp dark icon. clip comes before background, so
                // the fill is round.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(EmeraldPrimary),
                    contentAlignment = Alignment.Center
                ) {
                    // The description is the same for audio, video and slides, so screen readers
                    // do not hear the media type from the icon.
                    Icon(
                        imageVector = icon,
                        contentDescription = "Resume",
                        modifier = Modifier.size(24.dp),
                        tint = Slate900
                    )
                }
                // A fixed 12 dp gap separates the circle from the text.
                Spacer(modifier = Modifier.width(12.dp))
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Unlike the title below, the label has no line limit and can wrap to more
                    // lines.
                    Text(
                        text = label,
                        color = Slate100,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // One line keeps a long title from growing the card's height.
                    Text(
                        text = record.title,
                        color = Slate400,
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
            }
            // Drawn at its full width because it has no weight, so a long progress string narrows
            // the icon and text block to its left.
            Text(
                text = progressPart,
                color = EmeraldPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
