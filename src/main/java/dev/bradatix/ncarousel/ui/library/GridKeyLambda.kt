/*
 * Wraps an (index, row) key function as an index-only key lookup over the row list.
 */
package dev.bradatix.ncarousel.ui.library

/** Key resolver for LazyGrid items. */
private class GridKeyLambda(
    private val key: (Int, LibraryRow) -> Any,
    private val items: List<LibraryRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
