/*
 * Passes each chosen WallpaperTarget value unchanged to MainViewModel.updateWallpaperTarget,
 * packaged as a one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.WallpaperTarget

class UpdateWallpaperTarget(private val viewModel: MainViewModel) : (WallpaperTarget) -> Unit {
    override fun invoke(value: WallpaperTarget) {
        viewModel.updateWallpaperTarget(value)
    }
}
