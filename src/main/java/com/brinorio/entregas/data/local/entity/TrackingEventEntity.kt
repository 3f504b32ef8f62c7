package com.brinorio.entregas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign it on insert; new rows start unsynced, stamped with
 * construction time.
 */
@Entity(tableName = "tracking_events")
data class TrackingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val driverId: Int,
    val routeId: Int? = null,
    val eventType: String,
    val details: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val synced: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
