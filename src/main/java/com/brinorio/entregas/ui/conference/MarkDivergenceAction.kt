/*
 * Binds one order into a callback taking item id, actual quantity and notes, and reports them as a
 * divergence to the view model.
 */
package com.brinorio.entregas.ui.conference

import com.brinorio.entregas.data.model.ConferenceOrder

private class MarkDivergenceAction(
    val viewModel: ConferenceViewModel,
    val order: ConferenceOrder
) : (Int, Double?, String?) -> Unit {
    /**
     * Null quantity or notes are passed through unchanged.
     */
    override fun invoke(itemId: Int, qty: Double?, notes: String?) {
        viewModel.markDivergence(orderId = order.id, itemId = itemId, actualQty = qty, notes = notes)
    }
}
