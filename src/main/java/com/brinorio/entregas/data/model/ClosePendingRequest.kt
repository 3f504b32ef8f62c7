/*
 * Sends a check-in id together with its ending odometer reading.
 */
package com.brinorio.entregas.data.model

data class ClosePendingRequest(
    val checkin_id: Int,
    val km_end: Int
)
