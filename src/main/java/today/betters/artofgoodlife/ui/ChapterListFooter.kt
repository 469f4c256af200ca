/*
 * Holds the chapter list's trailing spacer as a LazyItemScope content lambda, typed so it can be
 * passed straight to item(content = ...) with no wrapper.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ChapterListFooter {
    // Footer of the chapter list: room for the pinned-chapter button over the last card.
    val spacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(80.dp)) }
}
