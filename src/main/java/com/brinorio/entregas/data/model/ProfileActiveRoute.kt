/*
 * Holds a route's id and status, with a start time that may be absent.
 */
package com.brinorio.entregas.data.model

data class ProfileActiveRoute(
    val id: Int,
    val status: String,
    val started_at: String?
)
