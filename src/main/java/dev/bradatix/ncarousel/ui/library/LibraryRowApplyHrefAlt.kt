/*
 * Invoking this function object hands the stored row's href to onApplyHref.
 */
package dev.bradatix.ncarousel.ui.library

class LibraryRowApplyHrefAlt(
    private val onApplyHref: (String) -> Unit,
    private val row: LibraryRow,
) : () -> Unit {
    override fun invoke() {
        onApplyHref(row.href)
    }
}
