/*
 * Wraps a span function that also needs the row, so the grid, which passes only scope and index,
 * can call it.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Span resolver for LazyGrid items. */
private class GridSpanLambda(
    private val span: (LazyGridItemSpanScope, Int, LibraryRow) -> GridItemSpan,
    private val items: List<LibraryRow>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
