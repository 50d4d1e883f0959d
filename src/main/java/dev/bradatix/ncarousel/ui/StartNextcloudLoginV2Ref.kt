/*
 * Wraps the view model's startNextcloudLoginV2 call as a no-argument callback that a UI control
 * can hold.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class StartNextcloudLoginV2Ref(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startNextcloudLoginV2()
    }
}
