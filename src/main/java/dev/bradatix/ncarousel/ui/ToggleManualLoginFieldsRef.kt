/*
 * Wraps the view model's toggleManualLoginFields call as a no-argument callback that a UI control
 * can hold.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class ToggleManualLoginFieldsRef(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleManualLoginFields()
    }
}
