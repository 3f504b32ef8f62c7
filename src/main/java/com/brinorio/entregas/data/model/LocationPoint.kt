/*
 * Holds one position sample; speed, accuracy, bearing, altitude and provider may be null, and
 * is_offline_sync defaults to false.
 */
package com.brinorio.entregas.data.model

data class LocationPoint(
    val lat: Double,
    val lng: Double,
    val speed: Double?,
    val accuracy: Float?,
    val bearing: Float?,
    val altitude: Double?,
    val provider: String?,
    val recorded_at: String,
    val device_timestamp: Long,
    val is_moving: Boolean,
    val is_offline_sync: Boolean = false,
)
