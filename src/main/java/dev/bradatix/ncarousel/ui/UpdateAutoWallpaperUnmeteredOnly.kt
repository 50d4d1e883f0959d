/*
 * Passes each Boolean toggle state unchanged to MainViewModel.updateAutoWallpaperUnmeteredOnly as
 * a one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateAutoWallpaperUnmeteredOnly(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateAutoWallpaperUnmeteredOnly(enabled)
    }
}
