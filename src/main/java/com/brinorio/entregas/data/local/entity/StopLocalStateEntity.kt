/*
 * Room row keeping one stop's local and sync status, keyed by stopId, with an optional
 * pendingEventId matching the event table's Long id.
 */
package com.brinorio.entregas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stop_local_state")
data class StopLocalStateEntity(
    @PrimaryKey val stopId: Int,
    val routeId: Int,
    val syncStatus: String,
    val localStatus: String,
    val occurredAt: Long?,
    val pendingEventId: Long? = null,
    val lastError: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
