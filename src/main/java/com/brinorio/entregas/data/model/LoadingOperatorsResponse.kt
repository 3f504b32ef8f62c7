/*
 * Wraps a list of LoadingOperator values under a single operators field.
 */
package com.brinorio.entregas.data.model

data class LoadingOperatorsResponse(
    val operators: List<LoadingOperator>
)
