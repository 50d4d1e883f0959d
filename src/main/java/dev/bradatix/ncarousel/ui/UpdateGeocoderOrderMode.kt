/*
 * Passes each chosen GeocoderOrderMode value unchanged to MainViewModel.updateGeocoderOrderMode,
 * packaged as a one-argument function object for callers.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.GeocoderOrderMode

class UpdateGeocoderOrderMode(private val viewModel: MainViewModel) : (GeocoderOrderMode) -> Unit {
    override fun invoke(value: GeocoderOrderMode) {
        viewModel.updateGeocoderOrderMode(value)
    }
}
