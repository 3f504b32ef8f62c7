package com.brinorio.entregas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brinorio.entregas.data.local.entity.StopLocalStateEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO do catálogo local de status de sync por parada.
 *
 * CONVENÇÃO: sempre usar upsert() (INSERT OR REPLACE).
 */
@Dao
interface StopLocalStateDao {

    /**
     * REPLACE deletes and reinserts the row for the stopId. Every column is taken from state, so
     * fields left unset on it overwrite stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: StopLocalStateEntity)

    @Query("SELECT * FROM stop_local_state WHERE stopId = :stopId LIMIT 1")
    suspend fun get(stopId: Int): StopLocalStateEntity?

    @Query("SELECT * FROM stop_local_state WHERE routeId = :routeId ORDER BY updatedAt DESC")
    fun observeByRoute(routeId: Int): Flow<List<StopLocalStateEntity>>

    /**
     * This deletes by age regardless of syncStatus, so stops still pending or in error are removed
     * too.
     */
    @Query("DELETE FROM stop_local_state WHERE updatedAt < :before")
    suspend fun deleteOlderThan(before: Long)

    /** Remove os registros já sincronizados de uma rota */
    @Query("DELETE FROM stop_local_state WHERE routeId = :routeId AND syncStatus = 'SUCCESS'")
    suspend fun cleanupSyncedForRoute(routeId: Int)

    /**
     * Atualiza status de sync, erro e updatedAt de todos os registros vinculados
     * ao PendingEvent [pendingEventId].
     */
    @Query("UPDATE stop_local_state SET syncStatus = :status, lastError = :error, updatedAt = :now WHERE pendingEventId = :pendingEventId")
    suspend fun updateByPendingEvent(pendingEventId: Long, status: String, error: String? = null, now: Long = System.currentTimeMillis())
}
