/*
 * Exposes MainViewModel.openBatteryOptimizationConsentFromSettings as a () -> Unit callback, so
 * each invoke calls that view-model method and adds no logic of its own.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class OpenBatteryOptimizationConsentFromSettings(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.openBatteryOptimizationConsentFromSettings()
    }
}
