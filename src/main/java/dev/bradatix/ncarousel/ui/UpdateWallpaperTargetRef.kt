/*
 * Packages a MainViewModel as a (WallpaperTarget) -> Unit function, forwarding each chosen target
 * to updateWallpaperTarget.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.WallpaperTarget

private class UpdateWallpaperTargetRef(
    private val viewModel: MainViewModel
) : (WallpaperTarget) -> Unit {
    override fun invoke(value: WallpaperTarget) {
        viewModel.updateWallpaperTarget(value)
    }
}
