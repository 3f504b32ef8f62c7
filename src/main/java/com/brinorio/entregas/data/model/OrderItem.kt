/*
 * Describes one order line whose quantity is a Double, not an integer count.
 */
package com.brinorio.entregas.data.model

data class OrderItem(
    val id: Int,
    val product_name: String?,
    val product_code: String?,
    val quantity: Double,
) {
    /**
     * Uses product_name, else product_code, else the fixed text "Item", so the result is never
     * null.
     */
    val description: String get() = product_name ?: product_code ?: "Item"
}
