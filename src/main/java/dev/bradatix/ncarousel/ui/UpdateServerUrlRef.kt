/*
 * Adapts the view model's updateServerUrl to a (String) -> Unit callback, forwarding each entered
 * value unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class UpdateServerUrlRef(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateServerUrl(value)
    }
}
