package com.brinorio.entregas.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.local.dao.StopLocalStateDao
import com.brinorio.entregas.data.local.dao.TrackingEventDao
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.brinorio.entregas.data.local.entity.CachedDataEntity
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import com.brinorio.entregas.data.local.entity.StopLocalStateEntity
import com.brinorio.entregas.data.local.entity.TrackingEventEntity
import com.brinorio.entregas.data.local.entity.TrailPointEntity

/**
 * Raising version requires a matching Migration continuing the 1→2→3→4→5 chain. With exportSchema
 * = false, no schema JSON is written, so these migration statements must match the entities by
 * hand.
 */
@Database(
    entities = [
        TrailPointEntity::class,
        PendingEventEntity::class,
        CachedDataEntity::class,
        StopLocalStateEntity::class,
        TrackingEventEntity::class
    ],
    version = 5,
    exportSchema = false
)
/**
 * Banco de dados local do app.
 * Armazena pontos de trilha offline, eventos pendentes de sync, estado local por parada,
 * eventos de rastreio e cache de dados da API.
 *
 * As mudanças de schema são aplicadas por migrações incrementais (1→2, 2→3, 3→4, 4→5).
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun trailPointDao(): TrailPointDao
    abstract fun pendingEventDao(): PendingEventDao
    abstract fun cachedDataDao(): CachedDataDao
    abstract fun stopLocalStateDao(): StopLocalStateDao
    abstract fun trackingEventDao(): TrackingEventDao

    /**
     * Each Migration below takes effect only when passed to the Room database builder.
     */
    companion object {
        /**
         * v1→v2: cria tabela cached_data.
         * Idempotente: IF NOT EXISTS garante segurança mesmo em estado inesperado.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The columns must match CachedDataEntity exactly, because Room checks the
                // migrated schema against the entity.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cached_data` (" +
                        "`key` TEXT NOT NULL PRIMARY KEY, " +
                        "`json` TEXT NOT NULL, " +
                        "`updatedAt` INTEGER NOT NULL)"
                )
            }
        }

        /** v2→v3: adiciona coluna photoLabelMap (JSON) à tabela pending_events. */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable with no default, so rows created before v3 read
                // photoLabelMap as NULL.
                db.execSQL("ALTER TABLE pending_events ADD COLUMN photoLabelMap TEXT")
            }
        }

        /**
         * v3→v4: identidade de eventos, ordenação por occurredAt, GPS vinculado e StopLocalState.
         *
         * ► pending_events: adiciona clientEventId (único), occurredAt (epoch ms da ação),
         *   occurredLat/Lng/AccuracyM (GPS vinculado)
         * ► stop_local_state: nova tabela com o estado local de cada parada
         *
         * ALTER TABLE ADD COLUMN não aceita UNIQUE, por isso o índice único é criado
         * manualmente com CREATE UNIQUE INDEX.
         *
         * RETROCOMPATIBILIDADE:
         *   eventos v3 com occurredAt=0 → são atualizados com createdAt (melhor estimativa possível)
         *   clientEventId gerado como "legacy-{id}" para registros antigos
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            // The order matters. Every existing row gets clientEventId '' from the DEFAULT, so the
            // legacy backfill must run before the UNIQUE index is created. Otherwise two old rows
            // would both hold '' and the index creation would fail. For example, the row with id 7
            // becomes 'legacy-7'. occurredAt 0 also serves only as a placeholder, replaced by
            // createdAt.
            override fun migrate(db: SupportSQLiteDatabase) {
                // ── 1. pending_events: adiciona novos campos ─────────────────────────────
                db.execSQL("ALTER TABLE pending_events ADD COLUMN clientEventId TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN occurredAt INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN occurredLat REAL")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN occurredLng REAL")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN occurredAccuracyM REAL")

                // ── 2. Popula dados legados ───────────────────────────────────────────────
                // occurredAt=createdAt para eventos v3 (melhor estimativa disponível)
                db.execSQL("UPDATE pending_events SET occurredAt = createdAt WHERE occurredAt = 0")
                // clientEventId único para registros v3 que não tinham UUID
                db.execSQL("UPDATE pending_events SET clientEventId = 'legacy-' || id WHERE clientEventId = ''")

                // ── 3. Índice UNIQUE em clientEventId ────────────────────────────────────
                // Índice UNIQUE separado porque ADD COLUMN não suporta UNIQUE.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_pending_events_clientEventId ON pending_events(clientEventId)")

                // ── 4. stop_local_state: nova tabela ─────────────────────────────────────
                // Cada registro representa o estado local de uma parada específica.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `stop_local_state` (" +
                        "`stopId` INTEGER NOT NULL PRIMARY KEY, " +
                        "`routeId` INTEGER NOT NULL, " +
                        "`syncStatus` TEXT NOT NULL, " +
                        "`localStatus` TEXT NOT NULL, " +
                        "`occurredAt` INTEGER, " +
                        "`pendingEventId` INTEGER, " +
                        "`lastError` TEXT, " +
                        "`updatedAt` INTEGER NOT NULL)"
                )
                // Índice por routeId para cleanupSyncedForRoute (DELETE WHERE routeId)
                db.execSQL("CREATE INDEX IF NOT EXISTS index_stop_local_state_routeId ON stop_local_state(routeId)")
            }
        }

        /**
         * v4→v5: adiciona checkinId e truckId em trail_points e driverId e checkinId
         * em pending_events.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            // Rows from before v5 get driverId 0 and NULL checkinId and truckId. Queries filtered
            // by a real driverId never match them, and getRecentSince skips trail points whose
            // checkinId is NULL.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE trail_points ADD COLUMN checkinId INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE trail_points ADD COLUMN truckId INTEGER DEFAULT NULL")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN driverId INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_events ADD COLUMN checkinId INTEGER DEFAULT NULL")
            }
        }
    }
}
