package com.brinorio.entregas.data.model

/**
 * The reason is stored by the server as the session's cancellation_reason.
 */
data class CancelLoadingSessionRequest(
    val reason: String
)
