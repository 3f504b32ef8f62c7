package com.brinorio.entregas.ui.loads

import com.brinorio.entregas.data.model.TruckLoad

/**
 * State of the loads screen. Starts loading, because the view model loads as soon as it is created.
 */
data class LoadsUiState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val needsCheckin: Boolean = false,
    val activeRouteId: Int? = null,
    val loads: List<TruckLoad> = emptyList(),
    /** A check-in of a previous day is still open. */
    val hasPendingPreviousDay: Boolean = false,
    /** A check-in made offline is still waiting in the queue. */
    val hasPendingEvents: Boolean = false,
    val lastSummary: String? = null,
    /** The load whose separation is being started, for its card's spinner. */
    val separatingLoadId: Int? = null,
    val isOfflineBackground: Boolean = false,
)
