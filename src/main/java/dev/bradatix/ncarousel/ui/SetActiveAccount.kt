/*
 * Exposes MainViewModel.setActiveAccount as a (String) -> Unit callback, passing the account
 * string straight through.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class SetActiveAccount(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(account: String) {
        viewModel.setActiveAccount(account)
    }
}
