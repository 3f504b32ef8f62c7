/*
 * Identifies a route by its id and carries its number of stops.
 */
package com.brinorio.entregas.data.model

data class ConferenceRoute(
    val id: Int,
    val stops_count: Int
)
