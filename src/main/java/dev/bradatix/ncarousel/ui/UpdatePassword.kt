/*
 * Exposes MainViewModel.updatePassword as a (String) -> Unit callback, forwarding the password
 * string unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class UpdatePassword(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.updatePassword(password)
    }
}
