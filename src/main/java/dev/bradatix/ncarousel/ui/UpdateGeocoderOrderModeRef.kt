/*
 * Packages a MainViewModel as a (GeocoderOrderMode) -> Unit function, forwarding each selected
 * mode to updateGeocoderOrderMode.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.GeocoderOrderMode

private class UpdateGeocoderOrderModeRef(
    private val viewModel: MainViewModel
) : (GeocoderOrderMode) -> Unit {
    override fun invoke(value: GeocoderOrderMode) {
        viewModel.updateGeocoderOrderMode(value)
    }
}
