/*
 * Holds the minimal truck data attached to a route: id, plate and optional code.
 */
package com.brinorio.entregas.data.model

data class RouteTruck(
    val id: Int,
    val plate: String,
    val code: String?
)
