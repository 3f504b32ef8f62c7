/*
 * Pairs one truck load with the list of orders that belong to it.
 */
package com.brinorio.entregas.data.model

data class ConferenceDataResponse(
    val truck_load: ConferenceTruckLoad,
    val orders: List<ConferenceOrder>
)
