/*
 * Passes each Boolean toggle state unchanged to MainViewModel.updateGeocoderPhotonEnabled as a
 * one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateGeocoderPhotonEnabled(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.updateGeocoderPhotonEnabled(enabled)
    }
}
