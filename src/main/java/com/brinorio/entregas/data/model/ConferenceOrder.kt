/*
 * Describes one order with optional sale, customer and address text, plus its line items.
 */
package com.brinorio.entregas.data.model

data class ConferenceOrder(
    val id: Int,
    val sale_number: String?,
    val customer_name: String?,
    val delivery_address: String?,
    val city: String?,
    val items: List<ConferenceOrderItem>
)
