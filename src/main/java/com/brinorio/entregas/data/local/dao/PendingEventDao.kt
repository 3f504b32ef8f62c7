package com.brinorio.entregas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import kotlinx.coroutines.flow.Flow

/**
 * Status is free text matched by literal strings in every query. The values used are
 * PENDING_EVENT, SYNCING, EVM_SEND, RETRY, FAILED, POISON and RETRY_FAILED, so renaming one means
 * updating every query.
 */
@Dao
interface PendingEventDao {
    /**
     * A plain insert aborts on conflict. Reusing a clientEventId therefore throws because of the
     * unique index. It returns the new row id.
     */
    @Insert
    suspend fun insert(event: PendingEventEntity): Long

    /**
     * Ordering uses occurredAt, the time of the action, not the insert time. Rows from v3 were
     * backfilled with createdAt.
     */
    @Query("SELECT * FROM pending_events WHERE status = 'PENDING_EVENT' ORDER BY occurredAt ASC")
    suspend fun getAllPending(): List<PendingEventEntity>

    /** Eventos em falha permanente (FAILED ou POISON). */
    @Query("SELECT * FROM pending_events WHERE status IN ('FAILED', 'POISON') ORDER BY occurredAt ASC")
    suspend fun getAllFailedPermanent(): List<PendingEventEntity>

    /** Contagem reativa de eventos pendentes */
    @Query("SELECT COUNT(*) FROM pending_events WHERE status = 'PENDING_EVENT'")
    fun pendingCountFlow(): Flow<Int>

    /**
     * Unlike pendingCountFlow, this only counts rows of the given driver. Pre-v5 rows match only
     * when driverId is 0.
     */
    @Query("SELECT COUNT(*) FROM pending_events WHERE status = 'PENDING_EVENT' AND driverId = :driverId")
    fun pendingCountFlowForDriver(driverId: Int): Flow<Int>

    /** Contagem pontual de eventos pendentes */
    @Query("SELECT COUNT(*) FROM pending_events WHERE status = 'PENDING_EVENT'")
    suspend fun pendingCount(): Int

    /**
     * This counts only FAILED. POISON and RETRY_FAILED rows are not included, unlike
     * getAllFailedPermanent.
     */
    @Query("SELECT COUNT(*) FROM pending_events WHERE status = 'FAILED' AND driverId = :driverId")
    fun failedCountFlowForDriver(driverId: Int): Flow<Int>

    /**
     * Events already sent (EVM_SEND) count together with pending ones, so the result covers
     * everything of that type created for the driver that has not failed.
     */
    @Query("SELECT COUNT(*) FROM pending_events WHERE eventType = :type AND status IN ('PENDING_EVENT', 'EVM_SEND') AND driverId = :driverId")
    suspend fun pendingCountByType(driverId: Int, type: String): Int

    /**
     * Define o status final do evento, com mensagem de erro e horário de sync opcionais.
     */
    @Query("UPDATE pending_events SET status = :status, lastError = :error, syncedAt = :syncedAt WHERE id = :id")
    suspend fun markFinished(id: Long, status: String, error: String? = null, syncedAt: Long? = null)

    /**
     * Marca o evento como SYNCING antes de enviá-lo ao backend.
     */
    @Query("UPDATE pending_events SET status = 'SYNCING' WHERE id = :id AND status IN ('PENDING_EVENT', 'EVM_SEND', 'RETRY')")
    suspend fun markSyncing(id: Long)

    /**
     * Devolve para PENDING_EVENT os eventos que ficaram presos em SYNCING.
     */
    @Query("UPDATE pending_events SET status = 'PENDING_EVENT' WHERE status = 'SYNCING'")
    suspend fun recoverStuckSyncing()

    /**
     * Limpa eventos já enviados com syncedAt anterior a [before].
     */
    @Query("DELETE FROM pending_events WHERE status = 'EVM_SEND' AND (syncedAt IS NULL OR syncedAt < :before)")
    suspend fun deleteSyncedOlderThan(before: Long)

    /**
     * SYNCING, RETRY and failed rows are excluded. recoverStuckSyncing returns every SYNCING row
     * here, including one still being sent, which can then be sent again.
     */
    @Query("SELECT * FROM pending_events WHERE status = 'PENDING_EVENT' AND driverId = :driverId ORDER BY occurredAt ASC")
    suspend fun getAllPendingForDriver(driverId: Int): List<PendingEventEntity>

    @Query("SELECT * FROM pending_events WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): PendingEventEntity?

    @Query("UPDATE pending_events SET status = 'PENDING_EVENT', lastError = NULL, photoLocalPaths = :paths, clientEventId = :newClientEventId WHERE id = :id AND status IN ('POISON', 'FAILED', 'RETRY_FAILED')")
    suspend fun replacePhotosAndReactivate(id: Long, paths: String, newClientEventId: String)

    /**
     * Reativa o evento para auto-sync (POISON, FAILED ou RETRY_FAILED → PENDING_EVENT),
     * mantendo o mesmo clientEventId.
     */
    @Query("UPDATE pending_events SET status = 'PENDING_EVENT', lastError = NULL WHERE id = :id AND status IN ('POISON', 'FAILED', 'RETRY_FAILED')")
    suspend fun reactivateAuto(id: Long)

    /**
     * Reativa o evento para sync manual (POISON, FAILED ou RETRY_FAILED → PENDING_EVENT),
     * trocando o clientEventId por [newClientEventId].
     */
    @Query("UPDATE pending_events SET status = 'PENDING_EVENT', lastError = NULL, clientEventId = :newClientEventId WHERE id = :id AND status IN ('POISON', 'FAILED', 'RETRY_FAILED')")
    suspend fun reactivateManual(id: Long, newClientEventId: String)
}
