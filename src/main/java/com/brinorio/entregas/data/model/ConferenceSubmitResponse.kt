/*
 * Submission result: a message, an optional route, a divergence flag and a count.
 */
package com.brinorio.entregas.data.model

data class ConferenceSubmitResponse(
    val message: String,
    val route: ConferenceRoute?,
    val has_divergences: Boolean,
    val divergence_count: Int
)
