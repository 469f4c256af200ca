/*
 * Draws the chapter search box as a lazy list item whose text lives in the caller's searchQuery
 * state. Every keystroke writes the new text straight into that state, and the field shows
 * whatever the state holds, so the caller filters on the same value the user sees. The placeholder
 * shows the chapter count; for example, a list of 52 chapters shows 52 chapters….
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import today.betters.artofgoodlife.data.Chapter
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate100
import today.betters.artofgoodlife.ui.theme.Slate500
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800

/**
 * chapters is used only for its size in the placeholder text.
 */
@Composable
internal fun LazyItemScope.SearchFieldItem(
    searchQuery:      MutableState<String>,
    chapters:         List<Chapter>
) {
    // The change handler is remembered without keys, so it is built once for this item and keeps
    // writing to the searchQuery it first captured.
    OutlinedTextField(
        value         = searchQuery.value,
        onValueChange = remember { { it: String -> searchQuery.value = it } },
        modifier      = Modifier.fillMaxWidth(),
        placeholder   = {
            Text(
                "${chapters.size} chapters…",
                color    = Slate500,
                fontSize = 13.sp
            )
        },
        leadingIcon = {
            Text("🔍", modifier = Modifier.padding(start = 8.dp))
        },
        trailingIcon  = {
            // Shown only while the query has text; tapping it clears the query.
            ChapterListClearSearchButton(searchQuery)
        },
        singleLine    = true,
        shape         = RoundedCornerShape(14.dp),
        colors        = OutlinedTextFieldDefaults.colors(
            focusedTextColor   = Slate100,
            unfocusedTextColor = Slate100,
            focusedContainerColor   = Slate800,
            unfocusedContainerColor = Slate800,
            focusedBorderColor      = EmeraldPrimary,
            unfocusedBorderColor    = Slate700
        )
    )
}
