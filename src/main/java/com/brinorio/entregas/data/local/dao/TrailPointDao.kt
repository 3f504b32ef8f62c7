package com.brinorio.entregas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brinorio.entregas.data.local.entity.TrailPointEntity

/**
 * DAO do buffer local de pontos de trilha.
 */
@Dao
interface TrailPointDao {
    /**
     * The id is left to the database. Nothing here rejects a duplicate point with the same
     * coordinates or time.
     */
    @Insert
    suspend fun insert(point: TrailPointEntity)

    /** Último ponto sincronizado com o servidor para o driver ativo */
    @Query("SELECT * FROM trail_points WHERE synced = 1 AND driverId = :driverId ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLastPoint(driverId: Int): TrailPointEntity?

    @Query("SELECT * FROM trail_points ORDER BY createdAt DESC LIMIT 1")
    suspend fun getLastAny(): TrailPointEntity?

    /** Pontos pendentes de sync, FIFO */
    @Query("SELECT * FROM trail_points WHERE synced = 0 AND batchId IS NULL ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getUnsyncedBatch(limit: Int = 100): List<TrailPointEntity>

    /**
     * Buffer circular: remove os [count] pontos mais antigos ainda não sincronizados.
     */
    @Query("DELETE FROM trail_points WHERE id IN (SELECT id FROM trail_points WHERE synced = 0 ORDER BY createdAt ASC LIMIT :count)")
    suspend fun discardOldestPending(count: Int)

    /**
     * Pontos com check-in criados a partir de [since], do mais recente ao mais antigo,
     * limitados a [limit].
     */
    @Query("""
        SELECT * FROM trail_points
        WHERE checkinId IS NOT NULL AND createdAt >= :since
        ORDER BY createdAt DESC LIMIT :limit
    """)
    /**
     * since is inclusive. Points with NULL checkinId, including every point from before v5, are
     * never returned.
     */
    suspend fun getRecentSince(since: Long, limit: Int): List<TrailPointEntity>

    // ────────────────────────────────────────────────────────────────────────────
    // BARREIRA DE CONCORRÊNCIA
    //
    // batchId = identificador único do lote. claimBatch() atribui o batchId
    // antes do POST. markBatchSynced() e markBatchFailed() só afetam pontos do próprio
    // batchId — um worker não marca pontos de outro.
    //
    // Estados:
    //   synced=false, batchId=NULL  → PENDENTE   (aguardando sync)
    //   synced=false, batchId≠NULL  → SYNCING    (POST em andamento)
    //   synced=true                 → ENVIADO
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Reivindica um batch de pontos para sync.
     *
     * Só pontos PENDENTES (synced=0, batchId NULL) recebem o batchId atual; os que estão em
     * SYNCING ficam com o worker que os reivindicou, até resetStaleSyncing devolvê-los.
     */
    suspend fun claimBatch(limit: Int, batchId: String): List<TrailPointEntity> {
        // Points tagged by another run are left to it. If limit is 100 and 30 points are
        // pending, 30 come back.
        val batch = getUnsyncedBatch(limit)
        // An empty batch skips the UPDATE and returns an empty list.
        if (batch.isNotEmpty()) {
            markSyncing(batch.map { it.id }, batchId)
        }
        // The returned entities were read before tagging, so in memory they still hold their
        // previous batchId or null.
        return batch
    }

    /**
     * Atribui batchId e marca como "em voo".
     */
    @Query("UPDATE trail_points SET batchId = :batchId WHERE id IN (:ids)")
    suspend fun markSyncing(ids: List<Long>, batchId: String)

    /**
     * Confirma que o batch foi enviado com sucesso.
     * Só atualiza pontos que CARREGAM o batchId informado.
     */
    @Query("UPDATE trail_points SET synced = 1, batchId = NULL, syncedAt = :syncedAt WHERE batchId = :batchId")
    suspend fun markBatchSynced(batchId: String, syncedAt: Long = System.currentTimeMillis())

    /**
     * Reverte pontos para PENDENTE após falha de POST. Incrementa attempts para rastreio.
     * Scoped ao batchId — não toca pontos de outros Workers.
     */
    @Query("UPDATE trail_points SET batchId = NULL, attempts = attempts + 1 WHERE batchId = :batchId")
    suspend fun markBatchFailed(batchId: String)

    /**
     * Reseta pontos presos em SYNCING criados antes de [staleTimestamp].
     */
    @Query("UPDATE trail_points SET batchId = NULL WHERE batchId IS NOT NULL AND synced = 0 AND createdAt < :staleTimestamp")
    suspend fun resetStaleSyncing(staleTimestamp: Long)

    // ── Limpeza ──────────────────────────────────────────────────────────────

    /**
     * Remove pontos antigos já sincronizados.
     * Pontos em SYNCING (batchId não nulo) NUNCA são deletados.
     */
    @Query("DELETE FROM trail_points WHERE synced = 1 AND batchId IS NULL AND createdAt < :beforeTimestamp")
    suspend fun deleteSyncedOlderThan(beforeTimestamp: Long)

    /**
     * Includes points currently tagged with a batchId, meaning in-flight ones, not only idle
     * pending ones.
     */
    @Query("SELECT COUNT(*) FROM trail_points WHERE synced = 0")
    suspend fun unsyncedCount(): Int

    /**
     * Counts synced and unsynced points alike.
     */
    @Query("SELECT COUNT(*) FROM trail_points")
    suspend fun totalCount(): Int
}
