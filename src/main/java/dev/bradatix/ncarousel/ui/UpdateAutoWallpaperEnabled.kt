/*
 * Passes each Boolean toggle state unchanged to MainViewModel.updateAutoWallpaperEnabled as a
 * one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateAutoWallpaperEnabled(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateAutoWallpaperEnabled(enabled)
    }
}
