/*
 * Passes each raw text value unchanged to MainViewModel.updateMaxWallpaperDiskCacheMbText as a
 * one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateMaxWallpaperDiskCacheMbText(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateMaxWallpaperDiskCacheMbText(value)
    }
}
