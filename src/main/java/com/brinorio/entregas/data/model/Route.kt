/*
 * Describes a route by its ids, status, tracking token, string timestamps, stops, distribution
 * center and truck, all but id, driver_id and status nullable.
 */
package com.brinorio.entregas.data.model

/**
 * The two pending reload fields default to null, so constructors may omit them; nothing here ties
 * pending_reload_count to the size of pending_reload_orders.
 */
data class Route(
    val id: Int,
    val truck_load_id: Int?,
    val truck_id: Int?,
    val driver_id: Int,
    val distribution_center_id: Int?,
    val status: String,
    val tracking_token: String?,
    val started_at: String?,
    val returning_at: String?,
    val completed_at: String?,
    val stops: List<RouteStop>?,
    val distribution_center: DistributionCenter?,
    val truck: RouteTruck?,
    val pending_reload_orders: List<PendingReloadOrder>? = null,
    val pending_reload_count: Int? = null
)
