/*
 * Passes each Boolean toggle state unchanged to
 * MainViewModel.updateNotifyWallpaperIncludeLocation, packaged as a one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateNotifyWallpaperIncludeLocation(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateNotifyWallpaperIncludeLocation(enabled)
    }
}
