/*
 * Adapts MainViewModel.clearWallpaperDiskCache into a no-argument function object that callers can
 * invoke.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class ClearWallpaperDiskCache(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearWallpaperDiskCache()
    }
}
