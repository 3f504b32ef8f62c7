/*
 * Describes a truck record, adding an active flag and optional type to id, plate and code.
 */
package com.brinorio.entregas.data.model

data class Truck(
    val id: Int,
    val plate: String,
    val code: String?,
    val is_active: Boolean,
    val truck_type: TruckType?
)
