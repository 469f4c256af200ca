/*
 * Draws the top bar title as two stacked lines: the book title in bold, cut with an ellipsis, then
 * a smaller grey line naming the author.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate400

/**
 * Top bar title: the book title on one line, then its author and the installed version.
 */
@Composable
internal fun ChapterListTitle(bookTitle: String, installedVersionName: String?, bookAuthor: String) {
    Column {
        Text(bookTitle, color = Slate100, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null version leaves just the author. Otherwise the author, a bullet and the name after
        // "v" follow, clipped at one line with no ellipsis.
        Text(
            if (installedVersionName != null) "$bookAuthor • v$installedVersionName" else bookAuthor,
            color = Slate400,
            fontSize = 11.sp,
            maxLines = 1,
        )
    }
}
