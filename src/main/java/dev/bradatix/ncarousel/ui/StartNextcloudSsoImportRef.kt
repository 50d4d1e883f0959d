/*
 * Wraps the view model's startNextcloudSsoImport call as a no-argument callback that a UI control
 * can hold.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

internal class StartNextcloudSsoImportRef(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startNextcloudSsoImport()
    }
}
