/*
 * Carries email and password, with both app version fields optional and defaulting to null.
 */
package com.brinorio.entregas.data.model

data class LoginRequest(
    val email: String,
    val password: String,
    val app_version: String? = null,
    val app_version_code: Int? = null,
)
