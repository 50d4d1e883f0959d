/*
 * Hands one href, the state's href list, wallpaper target and order mode, and the advanceCarousel
 * flag to NextWallpaperApplicator.applyHref, returning its nullable string.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.NextWallpaperApplicator

internal suspend fun MainViewModel.applyWallpaperByHrefErr(href: String, state: MainUiState, advanceCarousel: Boolean): String? =
    NextWallpaperApplicator.applyHref(
        getApplication(),
        href,
        state.imageHrefs,
        state.wallpaperTarget,
        state.orderMode,
        advanceCarousel,
    )
