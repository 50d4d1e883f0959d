/*
 * Passes each raw text value unchanged to MainViewModel.updateAutoIntervalMinutesText as a
 * one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateAutoIntervalMinutesText(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateAutoIntervalMinutesText(value)
    }
}
