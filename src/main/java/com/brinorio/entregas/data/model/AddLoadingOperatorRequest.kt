/*
 * Carries a non-null integer loading operator id together with a function string.
 */
package com.brinorio.entregas.data.model

data class AddLoadingOperatorRequest(
    val loading_operator_id: Int,
    val function: String
)
