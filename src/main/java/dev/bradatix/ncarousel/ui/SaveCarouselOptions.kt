/*
 * Exposes MainViewModel.saveCarouselOptions as a () -> Unit callback, calling it once per invoke.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class SaveCarouselOptions(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveCarouselOptions()
    }
}
