/*
 * Pairs a nullable loading session with a classification that defaults to null.
 */
package com.brinorio.entregas.data.model

data class ActiveLoadingSessionResponse(
    val session: LoadingSession?,
    val classification: LoadingClassification? = null
)
