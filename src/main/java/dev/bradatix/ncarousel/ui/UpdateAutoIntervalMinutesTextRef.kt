/*
 * Turns MainViewModel.updateAutoIntervalMinutesText into a String callback; the text reaches the
 * view model as given.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateAutoIntervalMinutesTextRef(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateAutoIntervalMinutesText(value)
    }
}
