/*
 * Exposes MainViewModel.exportExcludedHrefsText as a () -> String function, returning the view
 * model's text unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class ExportExcludedHrefsTextRef(
    private val viewModel: MainViewModel
) : () -> String? {
    override fun invoke(): String? {
        return viewModel.exportExcludedHrefsText()
    }
}
