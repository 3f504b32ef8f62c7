/*
 * Carries a code; platform defaults to "android" and app_version to null, though either may be
 * passed as null.
 */
package com.brinorio.entregas.data.model

data class PairRequest(
    val code: String,
    val platform: String? = "android",
    val app_version: String? = null,
)
