/*
 * Supplies the lazy list's content-type lambda, returning the same null type for every row.
 */
package dev.bradatix.ncarousel.ui.library

// All list rows share the same (null) content type; the item is still read for bounds checking.
private class ListItemContentType(
    private val items: List<LibraryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here rather than quietly returning null.
        items[index]
        return null
    }
}
