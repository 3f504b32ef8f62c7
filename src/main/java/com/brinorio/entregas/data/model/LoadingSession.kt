/*
 * Holds one loading session of a truck load by a driver. Its operators default to an empty list.
 */
package com.brinorio.entregas.data.model

data class LoadingSession(
    val id: Int,
    val truck_load_id: Int,
    val driver_user_id: Int,
    val started_at: String?,
    val finished_at: String?,
    val status: String,
    val cancellation_reason: String?,
    val notes: String?,
    val operators: List<LoadingSessionOperator> = emptyList()
)
