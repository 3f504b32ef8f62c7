/*
 * Wraps exactly one LoadingSession under the session property, with no other fields.
 */
package com.brinorio.entregas.data.model

data class LoadingSessionResponse(
    val session: LoadingSession
)
