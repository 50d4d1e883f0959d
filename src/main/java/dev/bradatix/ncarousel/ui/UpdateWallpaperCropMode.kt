/*
 * Passes each chosen WallpaperCropMode value unchanged to MainViewModel.updateWallpaperCropMode,
 * packaged as a one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.WallpaperCropMode

class UpdateWallpaperCropMode(private val viewModel: MainViewModel) : (WallpaperCropMode) -> Unit {
    override fun invoke(value: WallpaperCropMode) {
        viewModel.updateWallpaperCropMode(value)
    }
}
