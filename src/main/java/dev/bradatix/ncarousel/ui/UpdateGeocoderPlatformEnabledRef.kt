/*
 * Adapts MainViewModel.updateGeocoderPlatformEnabled into a Boolean callback, forwarding each
 * value it receives unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateGeocoderPlatformEnabledRef(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.updateGeocoderPlatformEnabled(value)
    }
}
