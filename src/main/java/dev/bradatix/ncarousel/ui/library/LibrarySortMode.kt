/*
 * Module-internal choice among four library orderings: name, folders, date or index.
 */
package dev.bradatix.ncarousel.ui.library

internal enum class LibrarySortMode {
    NAME,
    FOLDERS,
    DATE,
    INDEX,
}
