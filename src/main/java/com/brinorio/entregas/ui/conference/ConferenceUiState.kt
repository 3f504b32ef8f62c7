/*
 * Immutable conference screen state: a truck load and its orders, an Int-keyed map of
 * OrderCheckState, at most one expanded order, notes, flags, error and created route.
 */
package com.brinorio.entregas.ui.conference

import com.brinorio.entregas.data.model.ConferenceOrder
import com.brinorio.entregas.data.model.ConferenceTruckLoad

/**
 * Defaults describe the state before loading finishes: isLoading is true, truckLoadId is 0, and
 * the load, error and routeCreated are null.
 */
data class ConferenceUiState(
    val isLoading: Boolean = true,
    val truckLoadId: Int = 0,
    val truckLoad: ConferenceTruckLoad? = null,
    val orders: List<ConferenceOrder> = emptyList(),
    val orderStates: Map<Int, OrderCheckState> = emptyMap(),
    val expandedOrderId: Int? = null,
    val generalNotes: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val routeCreated: Int? = null
)
