/*
 * Binds one order into a no-argument callback that asks the view model to toggle that order.
 */
package com.brinorio.entregas.ui.conference

import com.brinorio.entregas.data.model.ConferenceOrder

private class ToggleOrderAction(
    val viewModel: ConferenceViewModel,
    val order: ConferenceOrder
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleOrder(orderId = order.id)
    }
}
