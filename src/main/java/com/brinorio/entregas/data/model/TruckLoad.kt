/*
 * Holds a truck load with optional related records and works out from its items' orders whether
 * loading has begun.
 */
package com.brinorio.entregas.data.model

data class TruckLoad(
    val id: Int,
    val truck_id: Int,
    val distribution_center_id: Int,
    val status: String,
    val truck: Truck?,
    val truck_type: TruckType?,
    val distribution_center: DistributionCenter?,
    val items: List<TruckLoadItem>?,
    val needs_conference: Boolean? = false,
    val is_overnight: Boolean? = false
) {
    /** Loading has begun once any order has left "pending". */
    val hasStartedLoading: Boolean get() = items?.any { it.order != null && it.order.status != "pending" } == true
}
