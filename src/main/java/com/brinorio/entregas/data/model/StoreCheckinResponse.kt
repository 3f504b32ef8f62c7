/*
 * Wraps the single checkin returned when a checkin is stored.
 */
package com.brinorio.entregas.data.model

data class StoreCheckinResponse(
    val checkin: Checkin
)
