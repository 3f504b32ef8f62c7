package com.brinorio.entregas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brinorio.entregas.data.local.entity.TrackingEventEntity

/**
 * DAO dos eventos de rastreio pendentes de envio.
 */
@Dao
interface TrackingEventDao {

    /**
     * REPLACE with an existing id overwrites the whole row, including setting synced back to the
     * value in event.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: TrackingEventEntity)

    /** Busca todos os eventos ainda não sincronizados, ordenados por data */
    @Query("SELECT * FROM tracking_events WHERE synced = 0 ORDER BY createdAt ASC")
    suspend fun getUnsynced(): List<TrackingEventEntity>

    /** Marca os eventos informados como sincronizados */
    @Query("UPDATE tracking_events SET synced = 1 WHERE id IN (:ids)")
    suspend fun markSynced(ids: List<Long>)
}
