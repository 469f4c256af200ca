/*
 * Draws one chip of the filter row from a (key, label) pair and lets the user pick that key. A
 * chip appears selected when the shared selectedFilter value equals its key. Tapping it writes its
 * key into that state, so whichever chip held the old key stops appearing selected.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import today.betters.artofgoodlife.ui.theme.AmberWarning
import today.betters.artofgoodlife.ui.theme.EmeraldPrimary
import today.betters.artofgoodlife.ui.theme.Slate400
import today.betters.artofgoodlife.ui.theme.Slate700
import today.betters.artofgoodlife.ui.theme.Slate800
import today.betters.artofgoodlife.ui.theme.Slate900

@Composable
internal fun LazyItemScope.FilterChipItem(
    items: List<Pair<String, String>>,
    selectedFilter: MutableState<String>,
    index: Int
) {
    // index must fall within items; the row only passes indices from 0 to items.size - 1.
    val (key, label) = items[index]
    val selected = selectedFilter.value == key
    // When selected, only the BOOKMARKED key uses amber for its fill and border; every other key
    // uses the emerald accent for both.
    FilterChip(
        selected = selected,
        onClick = remember(key) { FilterSelectAction(key, selectedFilter) },
        label = { FilterChipLabel(label) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = Slate800,
            labelColor = Slate400,
            selectedContainerColor = if (key == "BOOKMARKED") AmberWarning else EmeraldPrimary,
            selectedLabelColor = Slate900
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = Slate700,
            selectedBorderColor = if (key == "BOOKMARKED") AmberWarning else EmeraldPrimary
        )
    )
}
