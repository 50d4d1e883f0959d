/*
 * Value describing a file to preview; its carousel index and file id may be null.
 */
package dev.bradatix.ncarousel.ui.library

data class LibraryPreviewTarget(
    val href: String,
    val fileName: String,
    val folderPath: String,
    val carouselIndex: Int?,
    val fileId: Long?,
    val isExcluded: Boolean,
)
