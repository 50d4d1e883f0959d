/*
 * Adapts MainViewModel.setStatusMessage into a String callback, forwarding each message it
 * receives unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class SetStatusMessageRef(
    private val viewModel: MainViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setStatusMessage(value)
    }
}
