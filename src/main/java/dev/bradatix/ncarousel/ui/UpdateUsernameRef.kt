/*
 * Adapts the view model's updateUsername to a (String) -> Unit callback, forwarding each entered
 * value unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class UpdateUsernameRef(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.updateUsername(value)
    }
}
