/*
 * Click handler that sets the shared filter state to the one key it was built with.
 */
package today.betters.artofgoodlife.ui

import androidx.compose.runtime.MutableState

internal class FilterSelectAction(
    private val key: String,
    private val selectedFilter: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        selectedFilter.value = key
    }
}
