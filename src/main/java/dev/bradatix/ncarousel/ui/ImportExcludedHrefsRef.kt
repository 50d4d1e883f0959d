/*
 * Wraps MainViewModel.importExcludedHrefs as a String-to-Result function; the view model's Result,
 * success or failure, is returned unchanged.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

private class ImportExcludedHrefsRef(
    private val viewModel: MainViewModel
) : (String) -> Result<Any?> {
    override fun invoke(value: String): Result<Any?> {
        return viewModel.importExcludedHrefs(value)
    }
}
