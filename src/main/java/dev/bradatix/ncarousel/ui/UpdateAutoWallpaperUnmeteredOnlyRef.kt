/*
 * Adapts MainViewModel.updateAutoWallpaperUnmeteredOnly into a Boolean callback, forwarding each
 * toggle value it receives unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateAutoWallpaperUnmeteredOnlyRef(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.updateAutoWallpaperUnmeteredOnly(value)
    }
}
