/*
 * Supplies the grid's content-type lambda, giving every row the same null type.
 */
package dev.bradatix.ncarousel.ui.library

// All grid rows share the same (null) content type; the item is still read for bounds checking.
private class GridItemContentType(
    private val items: List<LibraryRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index throws here rather than quietly returning null.
        items[index]
        return null
    }
}
