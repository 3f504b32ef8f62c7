package com.brinorio.entregas.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.brinorio.entregas.data.sync.EventSyncWorker
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.di.getDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * Auto-restart behaviour after device reboot.
 *
 * Only re-starts tracking + sync if the user has an active session
 * (auth_token persisted in DataStore).
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return

        // onReceive runs on the main thread; runBlocking holds it until DataStore emits its first
        // value.
        val hasToken = runBlocking {
            context.getDataStore().data
                .map { it[PrefsKeys.AUTH_TOKEN] }
                .first()
        }
        if (hasToken == null) {
            // Not logged in — do nothing.
            return
        }

        Log.i(TAG, "Active session — restarting tracking + sync")

        // Start foreground tracking service
        val serviceIntent = Intent(context, LocationTrackingService::class.java).apply {
            action = LocationTrackingService.ACTION_START
        }
        // A failure to start the service is only logged, so the sync below is still enqueued.
        runCatching { context.startForegroundService(serviceIntent) }
            .onFailure { Log.w(TAG, "Failed to start tracking", it) }

        // Enqueue a one-shot sync of any pending events
        runCatching {
            val req = OneTimeWorkRequest.Builder(EventSyncWorker::class.java).build()
            // REPLACE cancels any queued or running work under this name, so repeated boots leave
            // a single pending sync rather than stacking copies.
            WorkManager.getInstance(context).enqueueUniqueWork(
                "event_sync_oneoff",
                ExistingWorkPolicy.REPLACE,
                req,
            )
        }.onFailure { Log.w(TAG, "Failed to enqueue boot sync", it) }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
