/*
 * Links one order to a truck load by id, optionally embedding the order itself.
 */
package com.brinorio.entregas.data.model

data class TruckLoadItem(
    val id: Int,
    val truck_load_id: Int,
    val order_id: Int,
    val order: Order?
)
