/*
 * Pairs an operator's nullable id and name with a non-null pivot record.
 */
package com.brinorio.entregas.data.model

data class LoadingSessionOperator(
    val id: Int?,
    val name: String?,
    val default_function: String?,
    val pivot: LoadingSessionOperatorPivot
)
