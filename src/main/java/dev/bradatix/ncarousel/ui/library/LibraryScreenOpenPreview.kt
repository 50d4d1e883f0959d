/*
 * Holds one row's preview parameters as a no-argument function, so a click handler can later hand
 * them, with previewTarget, to openPreview.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.runtime.MutableState

// Opens the preview for a library row.
internal class LibraryScreenOpenPreview(
    private val previewTarget: MutableState<LibraryPreviewTarget?>,
    private val row: LibraryRow,
    private val carouselIndex: Int?,
    private val fileId: Long?,
    private val isExcluded: Boolean,
) : () -> Unit {
    override fun invoke() {
        openPreview(previewTarget, row, carouselIndex, fileId, isExcluded)
    }
}
