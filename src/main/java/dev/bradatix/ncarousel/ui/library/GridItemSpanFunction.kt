/*
 * Adapts a span function that needs the row into the index-based span lambda a lazy grid calls,
 * resolving each index against the captured items list.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class GridItemSpanFunction(
    private val span: (LazyGridItemSpanScope, Int, LibraryRow) -> GridItemSpan,
    private val items: List<LibraryRow>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, index, items[index])
}
