/*
 * Carries exactly one non-null Route, its only field.
 */
package com.brinorio.entregas.data.model

data class FinishSeparationResponse(
    val route: Route
)
