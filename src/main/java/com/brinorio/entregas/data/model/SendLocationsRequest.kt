/*
 * Sends a batch of location points under a batch id; checkin and truck ids default to null.
 */
package com.brinorio.entregas.data.model

data class SendLocationsRequest(
    val locations: List<LocationPoint>,
    val batch_id: String,
    val checkin_id: Int? = null,
    val truck_id: Int? = null
)
