/*
 * Detail click action that forwards the row, its optional carousel index and file id, and its
 * excluded flag to openPreview with the shared preview target.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.runtime.MutableState

/** Ouvre l’aperçu de la ligne. */
internal class OpenPreviewFromDetailAction(
    private val row: LibraryRow,
    private val carouselIndex: Int?,
    private val fileId: Long?,
    private val isExcluded: Boolean,
    private val previewTarget: MutableState<LibraryPreviewTarget?>,
) : () -> Unit {
    override fun invoke() {
        openPreview(previewTarget, row, carouselIndex, fileId, isExcluded)
    }
}
