package com.brinorio.entregas.data.model

// session.operators RAW (sin with operator)
data class LoadingSessionOperatorPivotRaw(
    val id: Int,
    val loading_session_id: Int?,
    val loading_operator_id: Int?,
    val function: String?,
    val joined_at: String?,
    val left_at: String?
)
