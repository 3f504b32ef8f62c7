/*
 * Gives a count of stored locations and an optional batch id.
 */
package com.brinorio.entregas.data.model

data class SendLocationsResponse(
    val stored: Int,
    val batch_id: String?
)
