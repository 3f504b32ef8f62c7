package com.brinorio.entregas.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexes on deviceTimestamp and synced let lookups by sync state or device time avoid full
 * table scans.
 */
@Entity(
    tableName = "trail_points",
    indices = [Index("deviceTimestamp"), Index("synced")]
)
/**
 * recordedAt is caller-supplied text, while deviceTimestamp and createdAt default to epoch
 * milliseconds taken when the object is built.
 */
data class TrailPointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val driverId: Int,
    val routeId: Int? = null,
    val checkinId: Int? = null,
    val truckId: Int? = null,

    val lat: Double,
    val lng: Double,
    val speed: Double? = null,
    val bearing: Float? = null,
    val altitude: Double? = null,
    val accuracy: Float? = null,

    val provider: String = "fused",

    val recordedAt: String,
    val deviceTimestamp: Long = System.currentTimeMillis(),

    // Sync state
    val synced: Boolean = false,
    val attempts: Int = 0,
    val batchId: String? = null,
    val syncedAt: Long? = null,

    // Métricas
    val isMoving: Boolean = true,

    val createdAt: Long = System.currentTimeMillis()
)
