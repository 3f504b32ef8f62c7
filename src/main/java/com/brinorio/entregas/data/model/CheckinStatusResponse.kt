/*
 * Bundles today's and a pending check-in, each nullable, with trucks, helpers, previous helper ids
 * and an optional last km and truck.
 */
package com.brinorio.entregas.data.model

data class CheckinStatusResponse(
    val today_checkin: Checkin?,
    val pending_checkin: Checkin?,
    val trucks: List<Truck>,
    val helpers: List<Helper>,
    val previous_helper_ids: List<Int>,
    val last_km_end: Int? = null,
    val last_truck_id: Int? = null,
    val bound_truck: Truck? = null
)
