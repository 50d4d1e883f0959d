/*
 * Passes each raw string unchanged to MainViewModel.updateServerUrl as a function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateServerUrl(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateServerUrl(value)
    }
}
