/*
 * Exposes MainViewModel.updateRemoteFolder as a (String) -> Unit callback, forwarding the folder
 * string unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class UpdateRemoteFolder(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(folder: String) {
        viewModel.updateRemoteFolder(folder)
    }
}
