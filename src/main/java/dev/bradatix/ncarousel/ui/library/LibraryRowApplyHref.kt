/*
 * Calling this function object passes the row's href to onApplyHref.
 */
package dev.bradatix.ncarousel.ui.library

class LibraryRowApplyHref(
    private val onApplyHref: (String) -> Unit,
    private val row: LibraryRow,
) : () -> Unit {
    override fun invoke() {
        onApplyHref(row.href)
    }
}
