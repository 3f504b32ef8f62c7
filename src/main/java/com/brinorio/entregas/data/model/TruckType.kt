/*
 * Describes a truck type whose weight and volume limits may be absent.
 */
package com.brinorio.entregas.data.model

data class TruckType(
    val id: Int,
    val name: String,
    val max_weight: Double?,
    val max_volume: Double?
)
