/*
 * Adapts MainViewModel.updateGeocoderPhotonEnabled into a Boolean callback, forwarding each value
 * it receives unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateGeocoderPhotonEnabledRef(
    private val viewModel: MainViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.updateGeocoderPhotonEnabled(value)
    }
}
