/*
 * Binds one order so that a callback taking only an item id can approve that item through the view
 * model.
 */
package com.brinorio.entregas.ui.conference

import com.brinorio.entregas.data.model.ConferenceOrder

private class ApproveItemAction(
    val viewModel: ConferenceViewModel,
    val order: ConferenceOrder
) : (Int) -> Unit {
    override fun invoke(itemId: Int) {
        viewModel.approveItem(orderId = order.id, itemId = itemId)
    }
}
