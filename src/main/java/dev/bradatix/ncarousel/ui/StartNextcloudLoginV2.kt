/*
 * Exposes MainViewModel.startNextcloudLoginV2 as a () -> Unit callback that forwards every invoke
 * to it.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class StartNextcloudLoginV2(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startNextcloudLoginV2()
    }
}
