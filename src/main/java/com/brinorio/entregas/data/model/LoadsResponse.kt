/*
 * Carries the non-null list of truck loads with nullable check-in flags; last_checkin and
 * has_pending_previous_day default to null.
 */
package com.brinorio.entregas.data.model

data class LoadsResponse(
    val needs_checkin: Boolean?,
    val active_route_id: Int?,
    val loads: List<TruckLoad>,
    val last_checkin: Checkin? = null,
    val has_pending_previous_day: Boolean? = null
)
