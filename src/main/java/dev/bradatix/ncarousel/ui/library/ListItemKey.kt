/*
 * Adapts a row-aware key function into the index-only key lambda a lazy list takes.
 */
package dev.bradatix.ncarousel.ui.library

private class ListItemKey(
    private val key: (Int, LibraryRow) -> Any,
    private val items: List<LibraryRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
