/*
 * Forwards the state's order mode and wallpaper target to
 * NextWallpaperApplicator.applyNextSuspending and returns its nullable string.
 */
package dev.bradatix.ncarousel

import dev.bradatix.ncarousel.data.NextWallpaperApplicator

internal suspend fun MainViewModel.applyNextWallpaperErr(state: MainUiState): String? =
    NextWallpaperApplicator.applyNextSuspending(
        getApplication(),
        state.orderMode,
        state.wallpaperTarget,
    )
