/*
 * Pairs an operator's one default function with a list of allowed functions; the badge code may be
 * null.
 */
package com.brinorio.entregas.data.model

data class LoadingOperator(
    val id: Int,
    val name: String,
    val badge_code: String?,
    val default_function: String,
    val allowed_functions: List<String>
)
