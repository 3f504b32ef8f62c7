/*
 * Pairs a non-null token string with a non-null UserInfo.
 */
package com.brinorio.entregas.data.model

data class LoginResponse(
    val token: String,
    val user: UserInfo,
)
