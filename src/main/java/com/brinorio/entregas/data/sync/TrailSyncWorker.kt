package com.brinorio.entregas.data.sync

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.brinorio.entregas.data.repository.LocationRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sends the GPS trail in batches of 100 until nothing is left; a network error retries the run later.
 */
@HiltWorker
class TrailSyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val locationRepository: LocationRepository,
    private val trailPointDao: TrailPointDao,
) : CoroutineWorker(context, params) {

    // The periodic and the one-time upload run one at a time, so the stale reset never frees
    // points that another run is still posting.
    override suspend fun doWork(): Result = running.withLock { try {
        // Points claimed by a run that never confirmed them go back to pending.
        trailPointDao.resetStaleSyncing(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10))
        var sent = 0
        while (true) {
            val stored = locationRepository.syncPendingTrail()
            if (stored <= 0) break
            sent += stored
        }
        Log.i("TrailSyncWorker", "Trail sync done: $sent points")
        Result.success()
    } catch (e: Exception) {
        Log.w("TrailSyncWorker", "Trail sync failed, retrying: ${e.message}")
        Result.retry()
    } }

    private companion object {
        val running = Mutex()
    }
}
