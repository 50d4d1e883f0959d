/*
 * Packages a MainViewModel as a (WallpaperCropMode) -> Unit function, forwarding each chosen crop
 * mode to updateWallpaperCropMode.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.WallpaperCropMode

private class UpdateWallpaperCropModeRef(
    private val viewModel: MainViewModel
) : (WallpaperCropMode) -> Unit {
    override fun invoke(value: WallpaperCropMode) {
        viewModel.updateWallpaperCropMode(value)
    }
}
