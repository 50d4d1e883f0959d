/*
 * Exposes MainViewModel.openBatteryOptimizationConsentFromSettings as a no-argument function,
 * calling it once on every invoke.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class OpenBatteryOptimizationConsentFromSettingsRef(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openBatteryOptimizationConsentFromSettings()
    }
}
