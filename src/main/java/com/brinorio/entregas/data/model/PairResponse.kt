/*
 * Holds a required device_uuid string and a Truck that may be null.
 */
package com.brinorio.entregas.data.model

data class PairResponse(
    val device_uuid: String,
    val truck: Truck?,
)
