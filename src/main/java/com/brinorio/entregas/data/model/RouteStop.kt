/*
 * Holds one stop of a route. It links a route and an order by id, with optional coordinates,
 * address, timestamps, order and delivery proofs.
 */
package com.brinorio.entregas.data.model

data class RouteStop(
    val id: Int,
    val route_id: Int,
    val order_id: Int,
    val sequence: Int,
    val lat: Double?,
    val lng: Double?,
    val address: String?,
    val status: String,
    val arrived_at: String?,
    val departed_at: String?,
    val notes: String?,
    val order: Order?,
    val delivery_proofs: List<DeliveryProof>?
)
