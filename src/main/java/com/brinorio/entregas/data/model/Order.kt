/*
 * Describes one order; external_id, the delivery coordinates and the item list are nullable, so
 * callers must handle their absence.
 */
package com.brinorio.entregas.data.model

data class Order(
    val id: Int,
    val external_id: String?,
    val customer_name: String,
    val delivery_address: String,
    val delivery_lat: Double?,
    val delivery_lng: Double?,
    val status: String,
    val items: List<OrderItem>?,
)
