/*
 * Three ways to filter library items: all, only those in the carousel, or only excluded ones.
 */
package dev.bradatix.ncarousel.ui.library

enum class LibraryExclusionFilter {
    ALL,
    IN_CAROUSEL,
    EXCLUDED_ONLY,
}
