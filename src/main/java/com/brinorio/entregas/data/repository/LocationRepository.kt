package com.brinorio.entregas.data.repository

import android.util.Log
import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.brinorio.entregas.data.model.LocationPoint
import com.brinorio.entregas.data.model.SendLocationsRequest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationRepository @Inject constructor(
    private val api: ApiService,
    private val trailPointDao: TrailPointDao,
) {
    /**
     * Sync pending trail points to server in sub-batches grouped by (checkinId, truckId).
     *
     * Flow:
     * 1. Claim up to 100 unsynced points under a fresh batch id
     * 2. Group by (checkinId, truckId) → one POST per session
     * 3. Only mark as synced if ALL sub-batches succeed
     * 4. Mark as failed if anything throws, then rethrow
     *
     * Returns the total number of points the server confirmed storing.
     */
    suspend fun syncPendingTrail(): Int {
        // One fresh id tags every point claimed in this run, so the later mark calls target only
        // these rows.
        val batchId = UUID.randomUUID().toString()

        val claimed = trailPointDao.claimBatch(limit = 100, batchId = batchId)
        // Nothing pending: no request is sent and no rows are marked.
        if (claimed.isEmpty()) return 0

        // Group by session
        val grouped = claimed.groupBy { Pair(it.checkinId, it.truckId) }

        var totalStored = 0
        return try {
            // One POST per (checkinId, truckId) pair; 100 points spread over 3 sessions means 3
            // requests.
            for ((session, points) in grouped) {
                val (checkinId, truckId) = session
                val subBatchId = UUID.randomUUID().toString()

                val request = SendLocationsRequest(
                    locations = points.map { p ->
                        LocationPoint(
                            lat = p.lat,
                            lng = p.lng,
                            speed = p.speed,
                            accuracy = p.accuracy,
                            bearing = p.bearing,
                            altitude = p.altitude,
                            provider = p.provider,
                            recorded_at = p.recordedAt,
                            device_timestamp = p.deviceTimestamp,
                            is_moving = p.isMoving,
                            // set for every point sent from the stored trail
                            is_offline_sync = true,
                        )
                    },
                    batch_id = subBatchId,
                    checkin_id = checkinId,
                    truck_id = truckId,
                )

                // A throw here skips the remaining sessions. Sessions already posted stay on the
                // server, yet the whole claim is marked failed below.
                val response = api.sendLocations(request)
                // Uses the server's count, which can differ from points.size.
                totalStored += response.stored

                Log.d("LocationRepo", "Sub-batch synced: ${points.size} pts (checkin=$checkinId truck=$truckId)")
            }

            // All sub-batches succeeded → mark claimed points as synced
            trailPointDao.markBatchSynced(batchId)
            // Returned only after markBatchSynced completes; if that throws, the catch marks the
            // batch failed.
            totalStored
        } catch (e: Exception) {
            // Any step failed → mark ALL claimed points as failed
            trailPointDao.markBatchFailed(batchId)
            Log.w("LocationRepo", "Trail sync failed: ${e.message}")
            // The claimed rows are already marked failed before the caller sees the error.
            throw e
        }
    }

    suspend fun unsyncedCount(): Int = trailPointDao.unsyncedCount()
    suspend fun totalCount(): Int = trailPointDao.totalCount()
}
