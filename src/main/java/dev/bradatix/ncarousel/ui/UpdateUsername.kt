package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel

/**
 * Username text is forwarded as typed, including empty or whitespace-only input.
 */
class UpdateUsername(private val viewModel: MainViewModel) : (String) -> Unit {
    override fun invoke(p0: String) {
        viewModel.updateUsername(p0)
    }
}
