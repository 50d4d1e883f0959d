/*
 * Captures one library row's preview data as a no-argument function, usable as a click handler.
 * Invoking it passes every captured value, plus previewTarget, to openPreview.
 */
package dev.bradatix.ncarousel.ui.library

import androidx.compose.runtime.MutableState

internal class LibraryRowPreviewClick(
    private val row: LibraryRow,
    private val carouselIndex: Int?,
    private val fileId: Long?,
    private val isExcluded: Boolean,
    private val previewTarget: MutableState<LibraryPreviewTarget>,
) : () -> Unit {
    override fun invoke() {
        openPreview(
            previewTarget,
            row,
            carouselIndex,
            fileId,
            isExcluded,
        )
    }
}
