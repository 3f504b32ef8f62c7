/*
 * Bundles the checked items with optional overall notes, which default to null.
 */
package com.brinorio.entregas.data.model

data class ConferenceSubmitRequest(
    val items: List<ConferenceSubmitItem>,
    val notes: String? = null
)
