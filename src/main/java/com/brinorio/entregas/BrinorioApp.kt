/*
 * Sets up the app process at startup: it installs the crash logger, creates two notification
 * channels, schedules periodic trail and event sync, and registers a network callback that queues
 * a one-off event sync. Each step runs inside safe, which logs a thrown failure and moves on, so
 * one failing step does not stop the later ones. WorkManager builds its workers through the
 * injected HiltWorkerFactory exposed by workManagerConfiguration. All work uses unique names with
 * KEEP, so running onCreate on every process start leaves schedules that are already queued as
 * they are.
 */
package com.brinorio.entregas

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.BackoffPolicy
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.brinorio.entregas.data.sync.EventSyncWorker
import com.brinorio.entregas.data.sync.TrailSyncWorker
import com.brinorio.entregas.util.CrashLogger

import dagger.hilt.android.HiltAndroidApp

import java.util.concurrent.TimeUnit

import javax.inject.Inject

@HiltAndroidApp(Application::class)
class BrinorioApp : Hilt_BrinorioApp(), Configuration.Provider {

    /**
     * Set by Hilt during super.onCreate(). Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * The getter builds a new Configuration on each read. WorkManager reads it when it
     * initializes, so it is only usable once workerFactory has been injected.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()

    override fun onCreate() {
        // Must run first: this is where Hilt injects workerFactory, and the scheduling steps below
        // call WorkManager.getInstance, which can read workManagerConfiguration.
        super.onCreate()
        // En ese orden: el crash logger primero, para atrapar cualquier
        // excepción que ocurra durante el resto del bootstrap.
        safe("CrashLogger install") { CrashLogger.install(this) }
        safe("Notification channel") { createNotificationChannel() }
        safe("Trail sync schedule") { scheduleTrailSync() }
        safe("Event sync schedule") { scheduleEventSync() }
        safe("Network auto-sync register") { registerNetworkAutoSync() }
    }

    /**
     * Registra un NetworkCallback que dispara un sync one-off cuando se
     * recupera conectividad validada.
     */
    private fun registerNetworkAutoSync() {
        // If the service is unavailable the method returns quietly and no reconnect sync is
        // registered.
        val cm = getSystemService(android.net.ConnectivityManager::class.java) ?: return
        // Requiring VALIDATED as well as INTERNET means the callback fires only for networks the
        // system has confirmed can reach the internet, not for ones merely connected.
        val req = android.net.NetworkRequest.Builder()
            .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        cm.registerNetworkCallback(req, object : android.net.ConnectivityManager.NetworkCallback() {
            // This can fire once for each network that matches, for example on a switch from Wi-Fi
            // to mobile data, and each time it queues another request.
            override fun onAvailable(network: android.net.Network) {
                android.util.Log.i("BrinorioApp", "Network became available — firing one-off sync")
                // If the expedited quota is used up, the request runs as ordinary work instead of
                // being rejected. It has no network constraint of its own.
                val syncReq = androidx.work.OneTimeWorkRequestBuilder<com.brinorio.entregas.data.sync.EventSyncWorker>()
                    .setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build()
                // KEEP drops the new request while one under this name is still queued or running,
                // so rapid reconnects collapse into one run. The name differs from the periodic
                // "event_sync", so both can run at once.
                WorkManager.getInstance(this@BrinorioApp).enqueueUniqueWork(
                    "event_sync_on_network",
                    ExistingWorkPolicy.KEEP,
                    syncReq
                )
            }
        })
    }

    /**
     * runCatching catches every Throwable, Errors included; the failure is only logged. Because
     * the function is inline, each lambda is inlined at its call site.
     */
    private inline fun safe(label: String, block: () -> Unit) {
        runCatching(block).onFailure {
            android.util.Log.e("BrinorioApp", "$label failed", it)
        }
    }

    /**
     * Creating a channel whose ID already exists only updates its name and description. It keeps
     * any importance the user has changed.
     */
    private fun createNotificationChannel() {
        val nm = getSystemService(NotificationManager::class.java)

        // Canal de tracking (low importance)
        val tracking = NotificationChannel(
            TRACKING_CHANNEL_ID,
            "Rastreamento GPS",
            NotificationManager.IMPORTANCE_LOW,
        ).apply { description = "Notificacoes de rastreamento GPS ativo" }
        // Notifications for GPS tracking must be posted with TRACKING_CHANNEL_ID to appear under
        // this low-importance channel.
        nm.createNotificationChannel(tracking)

        // Canal de fallos de sync (high importance)
        val syncFailure = NotificationChannel(
            SYNC_FAILURE_CHANNEL_ID,
            "Falhas de sincronização",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply { description = "Avisa quando uma entrega não consegue sincronizar e precisa de atenção" }
        // On recent Android versions, high importance lets sync-failure notices pop up on screen,
        // which the tracking channel does not.
        nm.createNotificationChannel(syncFailure)
    }

    private fun scheduleTrailSync() {
        // Exponential backoff from 30 s means retries wait about 30 s, 60 s, 120 s and so on, up
        // to WorkManager's maximum backoff.
        val syncRequest = PeriodicWorkRequestBuilder<TrailSyncWorker>(
            // 15 minutes is the shortest interval WorkManager runs periodic work at.
            repeatInterval = 15,
            repeatIntervalTimeUnit = TimeUnit.MINUTES,
        )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()

        // With KEEP, an already queued "trail_sync" keeps its old request. Changes to the
        // interval, constraints or backoff here do not reach installs that already have it queued.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "trail_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest,
        )
        android.util.Log.i("BrinorioApp", "Trail sync scheduled (every 15 min when connected)")
    }

    /**
     * This has the same shape as scheduleTrailSync, but for EventSyncWorker, which the network
     * callback also queues under its own name.
     */
    private fun scheduleEventSync() {
        val syncRequest = PeriodicWorkRequestBuilder<EventSyncWorker>(
            repeatInterval = 15,
            repeatIntervalTimeUnit = TimeUnit.MINUTES,
        )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "event_sync",
            ExistingPeriodicWorkPolicy.KEEP,
            syncRequest,
        )
        android.util.Log.i("BrinorioApp", "Event sync scheduled (every 15 min when connected)")
    }

    companion object {
        /**
         * These IDs must match the channels created in createNotificationChannel. Posting to an
         * unknown ID shows nothing on Android 8 and later.
         */
        const val TRACKING_CHANNEL_ID = "tracking_channel"
        const val SYNC_FAILURE_CHANNEL_ID = "sync_failure_channel"
    }
}
