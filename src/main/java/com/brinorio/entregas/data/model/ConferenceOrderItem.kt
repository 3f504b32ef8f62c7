/*
 * One order line; product code, name and unit may be null, quantity is a Double.
 */
package com.brinorio.entregas.data.model

data class ConferenceOrderItem(
    val id: Int,
    val product_code: String?,
    val product_name: String?,
    val quantity: Double,
    val unit: String?
)
