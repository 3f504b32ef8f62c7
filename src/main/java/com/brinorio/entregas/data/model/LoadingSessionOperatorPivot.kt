/*
 * Records an operator's function in a session, with optional join and leave times.
 */
package com.brinorio.entregas.data.model

data class LoadingSessionOperatorPivot(
    val id: Int,
    val function: String,
    val joined_at: String?,
    val left_at: String?
)
