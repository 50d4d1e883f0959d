/*
 * Adapts the view model's updatePassword to a (String) -> Unit callback, forwarding each entered
 * value unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class UpdatePasswordRef(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updatePassword(value)
    }
}
