/*
 * Passes each chosen OrderMode value unchanged to MainViewModel.updateOrderMode, packaged as a
 * one-argument function object.
 */
package dev.bradatix.ncarousel.ui

import dev.bradatix.ncarousel.MainViewModel
import dev.bradatix.ncarousel.data.OrderMode

class UpdateOrderMode(private val viewModel: MainViewModel) : (OrderMode) -> Unit {
    override fun invoke(value: OrderMode) {
        viewModel.updateOrderMode(value)
    }
}
