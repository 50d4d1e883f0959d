/*
 * Menu click action that passes the row's href to the exclusion toggle callback.
 */
package dev.bradatix.ncarousel.ui.library

/** Inverse l’exclusion de la ligne. */
internal class ToggleExcludeFromMenuAction(
    private val row: LibraryRow,
    private val onToggleExclude: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onToggleExclude(row.href)
    }
}
