/*
 * Room row for one queued HTTP request: endpoint, method, optional payload and photo data, where
 * and when it occurred, and its delivery status with an attempt count.
 */
package com.brinorio.entregas.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index makes inserting a second row with the same clientEventId violate a constraint,
 * so each client event is stored at most once.
 */
@Entity(
    tableName = "pending_events",
    indices = [
        // UNIQUE via index
        Index("clientEventId", unique = true),
        Index("status"),
        Index("checkinId")
    ]
)
/**
 * An id of 0 lets Room assign the next rowid on insert; occurredAt and createdAt default to when
 * the object is built, not when it is saved.
 */
data class PendingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clientEventId: String,
    val eventType: String,
    val endpoint: String,
    val method: String = "POST",
    val payload: String? = null,
    val photoLocalPaths: String? = null,
    val photoLabelMap: String? = null,
    val occurredAt: Long = System.currentTimeMillis(),
    val occurredLat: Double? = null,
    val occurredLng: Double? = null,
    val occurredAccuracyM: Float? = null,
    val driverId: Int = 0,
    val checkinId: Int? = null,
    val status: String = "PENDING_EVENT",
    val attempts: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val syncedAt: Long? = null
)
