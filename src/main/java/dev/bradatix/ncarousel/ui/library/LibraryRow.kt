/*
 * Value holding one file's href, folder path and name, compared by all three.
 */
package dev.bradatix.ncarousel.ui.library

data class LibraryRow(
    val href: String,
    val folderPath: String,
    val fileName: String,
)
