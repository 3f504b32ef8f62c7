/*
 * Stores API responses as JSON text under a string key: upsert replaces any row with that key, get
 * reads it once, observe follows it as a Flow, and delete removes it.
 */
package com.brinorio.entregas.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brinorio.entregas.data.local.entity.CachedDataEntity
import kotlinx.coroutines.flow.Flow

/**
 * Cache de dados da API em JSON, indexado por chave.
 */
@Dao
interface CachedDataDao {
    /**
     * The Flow emits null while no row has this key, and emits again after upsert or delete
     * changes the table.
     */
    @Query("SELECT * FROM cached_data WHERE `key` = :key")
    fun observe(key: String): Flow<CachedDataEntity?>

    @Query("SELECT * FROM cached_data WHERE `key` = :key LIMIT 1")
    suspend fun get(key: String): CachedDataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedDataEntity)

    /**
     * A key with no row deletes nothing and does not fail.
     */
    @Query("DELETE FROM cached_data WHERE `key` = :key")
    suspend fun delete(key: String)
}
