/*
 * Room row holding a JSON string per unique key, timestamped in epoch milliseconds when
 * constructed.
 */
package com.brinorio.entregas.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_data")
data class CachedDataEntity(
    @PrimaryKey val key: String,
    val json: String,
    val updatedAt: Long = System.currentTimeMillis()
)
