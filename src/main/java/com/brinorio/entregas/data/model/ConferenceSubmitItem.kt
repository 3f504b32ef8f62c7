/*
 * One checked line to submit; actual_qty and notes default to null when not given.
 */
package com.brinorio.entregas.data.model

data class ConferenceSubmitItem(
    val order_id: Int,
    val order_item_id: Int?,
    val expected_qty: Double,
    val actual_qty: Double? = null,
    val status: String,
    val notes: String? = null
)
