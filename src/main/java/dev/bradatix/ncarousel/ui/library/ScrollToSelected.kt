/*
 * Scrolls the lazy list or grid, whichever the current view mode selects, to the selected index,
 * jumping without animation.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState

suspend fun LazyListState.ScrollToSelected(
    index: Int,
    gridState: LazyGridState,
    viewMode: MutableState<LibraryViewMode>
) {
    when (viewMode.value) {
        LibraryViewMode.LIST -> scrollToItem(index)
        // In grid mode the receiver list state is not scrolled.
        LibraryViewMode.GRID -> gridState.scrollToItem(index)
    }
}
