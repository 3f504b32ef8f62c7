/*
 * Wraps a single non-null UserInfo under the user property.
 */
package com.brinorio.entregas.data.model

data class MeResponse(
    val user: UserInfo,
)
