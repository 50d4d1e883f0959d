/*
 * Exposes MainViewModel.clearWallpaperDiskCache as a no-argument function, calling it once on
 * every invoke.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class ClearWallpaperDiskCacheRef(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearWallpaperDiskCache()
    }
}
