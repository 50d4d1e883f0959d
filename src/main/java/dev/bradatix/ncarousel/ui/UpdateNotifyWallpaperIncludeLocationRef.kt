/*
 * Adapts MainViewModel.updateNotifyWallpaperIncludeLocation into a Boolean callback, forwarding
 * each value it receives unchanged to it.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateNotifyWallpaperIncludeLocationRef(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.updateNotifyWallpaperIncludeLocation(value)
    }
}
