/*
 * Choice between the library's two layouts, list or grid.
 */
package dev.bradatix.ncarousel.ui.library

enum class LibraryViewMode {
    LIST,
    GRID,
}
