/*
 * Models one check-in of a driver and a truck, pairing its start readings, photos and notes with
 * matching end-side fields and an optional nested truck.
 */
package com.brinorio.entregas.data.model

data class Checkin(
    val id: Int,
    val driver_id: Int,
    val truck_id: Int,
    val date: String,
    val started_at: String? = null,
    val ended_at: String? = null,
    val ended_reason: String? = null,
    val km_start: Int,
    val km_end: Int?,
    val diesel_level: Double,
    val diesel_level_end: Double?,
    val was_refueled: Boolean?,
    val was_refueled_start: Boolean?,
    val refuel_liters_start: Double?,
    val refuel_liters: Double?,
    val photo_front_start: String?,
    val photo_rear_start: String?,
    val photo_front_end: String?,
    val photo_rear_end: String?,
    val notes: String?,
    val notes_end: String?,
    val truck: Truck?
)
