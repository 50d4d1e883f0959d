/*
 * Implements a suspend function of CoroutineScope that asks the shared view mode which lazy
 * container is showing, then scrolls that container's state to one fixed index.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Scrolls whichever lazy container matches the current view mode to the given item.
private class ScrollToItemAction(
    private val listState: LazyListState,
    private val index: Int,
    private val gridState: LazyGridState,
    private val viewMode: MutableState<LibraryViewMode>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The mode is read when the action runs, not when it is built, so switching modes in
        // between changes which state scrolls; the scope argument is unused.
        when (viewMode.value) {
            LibraryViewMode.LIST -> listState.scrollToItem(index)
            LibraryViewMode.GRID -> gridState.scrollToItem(index)
        }
    }
}
