/*
 * Holds one order pending reload: a numeric id plus nullable external id and customer name.
 */
package com.brinorio.entregas.data.model

data class PendingReloadOrder(
    val order_id: Int,
    val external_id: String?,
    val customer_name: String?
)
