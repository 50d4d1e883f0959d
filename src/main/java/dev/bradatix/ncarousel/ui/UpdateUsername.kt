/*
 * Passes each raw string unchanged to MainViewModel.updateUsername as a function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

class UpdateUsername(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateUsername(value)
    }
}
