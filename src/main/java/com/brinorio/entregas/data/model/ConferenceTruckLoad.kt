/*
 * Identifies a truck load by its id, with optional truck type and plate.
 */
package com.brinorio.entregas.data.model

data class ConferenceTruckLoad(
    val id: Int,
    val truck_type: String?,
    val truck_plate: String?
)
