/*
 * Runs the delivery-load conference screen: it loads a truck load's orders, tracks a per-item
 * check status for each order, and sends the result to the repository. All screen data lives in
 * one immutable ConferenceUiState held in a StateFlow, and each action replaces it with a modified
 * copy. The caller must call init with a load id before the other actions do anything, because
 * loadData fills orderStates. submit only runs once every order has left "pending", and it sends
 * one flat list of items with their status, quantities and notes.
 */
package com.brinorio.entregas.ui.conference

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.model.ConferenceSubmitItem
import com.brinorio.entregas.data.model.ConferenceSubmitRequest
import com.brinorio.entregas.data.repository.DriverRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ConferenceViewModel @Inject constructor(private val repo: DriverRepository) : ViewModel() {
    /**
     * This is the single source of truth for the screen, and the UI observes it only through the
     * read-only state.
     */
    private val _state = MutableStateFlow(ConferenceUiState())
    val state: StateFlow<ConferenceUiState> = _state

    fun init(truckLoadId: Int) {
        // This skips reloading when the same load is already shown, for example after a
        // configuration change; a load id that returned no orders is fetched again.
        if (_state.value.truckLoadId == truckLoadId && _state.value.orders.isNotEmpty()) return
        _state.value = _state.value.copy(truckLoadId = truckLoadId)
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            // This reads truckLoadId back from the state, so it depends on init having stored the
            // id first.
            val result = repo.conferenceData(_state.value.truckLoadId)
            // This builds the per-order state keyed by order id, with each item keyed by its item
            // id and seeded with the ordered quantity as expectedQty.
            result.onSuccess { data ->
                val orderStates = data.orders.associate { order ->
                    order.id to OrderCheckState(
                        orderId = order.id,
                        itemStates = order.items.associate { item ->
                            item.id to ItemCheckState(orderItemId = item.id, expectedQty = item.quantity)
                        }
                    )
                }
                // The first order starts expanded; with no orders, expandedOrderId is null.
                _state.value = _state.value.copy(
                    isLoading = false,
                    truckLoad = data.truck_load,
                    orders = data.orders,
                    orderStates = orderStates,
                    expandedOrderId = data.orders.firstOrNull()?.id
                )
            }
            result.onFailure { e ->
                _state.value = _state.value.copy(isLoading = false, error = "Erro ao carregar dados: ${e.message}")
            }
        }
    }

    fun toggleOrder(orderId: Int) {
        val current = _state.value
        // Tapping the open order collapses it, and tapping any other order moves the expansion
        // there.
        _state.value = current.copy(expandedOrderId = if (current.expandedOrderId == orderId) null else orderId)
    }

    fun approveOrder(orderId: Int) {
        val orderStates = _state.value.orderStates.toMutableMap()
        val orderState = orderStates[orderId] ?: return
        // Every item of the order is forced to "ok", overriding earlier divergences, and the order
        // collapses.
        val items = orderState.itemStates.mapValues { (_, item) -> item.copy(status = "ok") }
        orderStates[orderId] = orderState.copy(status = "ok", itemStates = items)
        _state.value = _state.value.copy(orderStates = orderStates, expandedOrderId = null)
    }

    fun markDivergence(orderId: Int, itemId: Int, actualQty: Double?, notes: String?) {
        val orderStates = _state.value.orderStates.toMutableMap()
        val orderState = orderStates[orderId] ?: return
        val items = orderState.itemStates.toMutableMap()
        // The item id must exist in this order, or the !! throws.
        items[itemId] = items[itemId]!!.copy(status = "divergence", actualQty = actualQty, notes = notes)
        val hasDivergence = items.values.any { it.status == "divergence" }
        val allChecked = items.values.all { it.status != "pending" }
        // The order status is derived from its items, and a divergence wins. For example, items
        // [divergence, pending] give "divergence", [ok, ok] give "ok", and [ok, pending] give
        // "pending".
        orderStates[orderId] = orderState.copy(
            status = if (hasDivergence) "divergence" else if (allChecked) "ok" else "pending",
            itemStates = items
        )
        _state.value = _state.value.copy(orderStates = orderStates)
    }

    fun approveItem(orderId: Int, itemId: Int) {
        val orderStates = _state.value.orderStates.toMutableMap()
        val orderState = orderStates[orderId] ?: return
        val items = orderState.itemStates.toMutableMap()
        // Approving clears any quantity or notes from an earlier divergence, so they are not
        // submitted.
        items[itemId] = items[itemId]!!.copy(status = "ok", actualQty = null, notes = null)
        val allChecked = items.values.all { it.status != "pending" }
        val hasDivergence = items.values.any { it.status == "divergence" }
        orderStates[orderId] = orderState.copy(status = if (hasDivergence) "divergence" else if (allChecked) "ok" else "pending", itemStates = items)
        _state.value = _state.value.copy(orderStates = orderStates)
    }

    fun setGeneralNotes(notes: String) {
        _state.value = _state.value.copy(generalNotes = notes)
    }

    /**
     * This is true when orderStates is empty, so submit would then send an empty item list.
     */
    fun getAllChecked(): Boolean = _state.value.orderStates.values.all { it.status != "pending" }
    /**
     * This counts diverging items across all orders, not diverging orders.
     */
    fun getDivergenceCount(): Int = _state.value.orderStates.values.flatMap { it.itemStates.values }.count { it.status == "divergence" }

    fun submit(onRouteCreated: (Int) -> Unit) {
        // Nothing is sent while any order is still "pending".
        if (!getAllChecked()) return
        val state = _state.value
        // This flattens every order's items into one submit list and tags each with its order id.
        val items = state.orderStates.values.flatMap { os ->
            os.itemStates.values.map { item ->
                ConferenceSubmitItem(
                    order_id = os.orderId,
                    order_item_id = item.orderItemId,
                    expected_qty = item.expectedQty,
                    actual_qty = item.actualQty,
                    status = item.status,
                    notes = item.notes
                )
            }
        }
        viewModelScope.launch {
            try {
                // The copy is taken from the snapshot read before launch, and that snapshot also
                // supplies the id and notes sent.
                _state.value = state.copy(isSubmitting = true, error = null)
                // Blank general notes are sent as null instead of an empty string.
                val result = repo.submitConference(state.truckLoadId, ConferenceSubmitRequest(items = items, notes = state.generalNotes.ifBlank { null }))
                result.onSuccess { res ->
                    _state.value = _state.value.copy(isSubmitting = false, routeCreated = res.route?.id)
                    // The callback gets 0 when the response carries no route.
                    onRouteCreated(res.route?.id ?: 0)
                }
                result.onFailure { e ->
                    _state.value = _state.value.copy(isSubmitting = false, error = "Erro: ${e.message}")
                }
            } finally {
                // Never leave the submitting flag set, even if the call or callback threw
                if (_state.value.isSubmitting) {
                    _state.value = _state.value.copy(isSubmitting = false)
                }
            }
        }
    }
}
