/*
 * Carries a message and, when present, the check-in it returns.
 */
package com.brinorio.entregas.data.model

data class CloseCheckinResponse(val message: String, val checkin: Checkin?)
