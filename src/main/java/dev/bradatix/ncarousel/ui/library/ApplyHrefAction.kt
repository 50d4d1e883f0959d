package dev.bradatix.ncarousel.ui.library

/** Applique le href de la ligne. */
internal class ApplyHrefAction(
    private val row: LibraryRow,
    private val onApplyHref: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Only the href is passed; the callback receives no other row data.
        onApplyHref(row.href)
    }
}
