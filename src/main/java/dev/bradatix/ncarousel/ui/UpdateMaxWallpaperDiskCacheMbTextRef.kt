/*
 * Turns MainViewModel.updateMaxWallpaperDiskCacheMbText into a String callback that hands the text
 * on exactly as given.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateMaxWallpaperDiskCacheMbTextRef(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateMaxWallpaperDiskCacheMbText(value)
    }
}
