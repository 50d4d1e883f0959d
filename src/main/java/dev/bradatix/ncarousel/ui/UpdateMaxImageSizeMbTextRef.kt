/*
 * Turns MainViewModel.updateMaxImageSizeMbText into a String callback, handing the text on exactly
 * as given.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class UpdateMaxImageSizeMbTextRef(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateMaxImageSizeMbText(value)
    }
}
