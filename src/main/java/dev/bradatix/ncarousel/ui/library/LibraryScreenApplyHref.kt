package dev.bradatix.ncarousel.ui.library

// Passes the row's href to the apply callback.
internal class LibraryScreenApplyHref(
    private val onApplyHref: (String) -> Unit,
    private val row: LibraryRow,
) : () -> Unit {
    /**
     * Only the row's href reaches the callback.
     */
    override fun invoke() {
        onApplyHref(row.href)
    }
}
