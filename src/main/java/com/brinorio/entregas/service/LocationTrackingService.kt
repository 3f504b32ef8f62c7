/*
 * Runs a foreground service that records the driver's GPS fixes as trail points and tracking
 * events in local storage through the two DAOs. onStartCommand enters the foreground, checks the
 * location permission and calls startTracking, which registers locationCallback with the fused
 * location client on the main looper. Each fix is turned into a TrailPointEntity and inserted on
 * serviceScope, and the unsynced backlog is capped at 50,000 points. adjustFrequency picks the
 * update interval from isCurrentlyStopped and currentRouteId and re-registers the callback when
 * the interval changes. The callback, the notification text and logTrackingEvent share driverId,
 * currentRouteId and cachedUnsyncedCount. onCreate must run before any start intent, and onDestroy
 * cancels every pending database coroutine.
 */
package com.brinorio.entregas.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.local.dao.TrackingEventDao
import com.brinorio.entregas.data.local.dao.TrailPointDao
import com.brinorio.entregas.data.local.entity.TrackingEventEntity
import com.brinorio.entregas.data.local.entity.TrailPointEntity
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@AndroidEntryPoint(Service::class)
class LocationTrackingService : Hilt_LocationTrackingService() {

    /**
     * Hilt fills these inside super.onCreate(), so onCreate reads tokenStore only after that call.
     */
    @Inject lateinit var tokenStore: TokenStore
    @Inject lateinit var trailPointDao: TrailPointDao
    @Inject lateinit var trackingEventDao: TrackingEventDao

    /**
     * Both are set in onCreate; stopTracking and onDestroy need them initialized.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    /**
     * SupervisorJob keeps one failed child, such as an insert, from cancelling its siblings.
     * onDestroy cancels the scope, which also ends the cleanup loop and any pending inserts.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // Volatile to guarantee visibility across threads (main thread sets, service scope reads).
    // Initialized in onCreate() from TokenStore; the coroutine collector updates it on the IO thread.
    @Volatile private var driverId: Int = 0
    /**
     * A null value means no route. It is set from the start intent only for ids above 0, or
     * through updateRouteId. It is read on the main thread by the callback and on the IO pool by
     * logTrackingEvent.
     */
    private var currentRouteId: Int? = null
    /**
     * Starts at the route-active value. adjustFrequency re-registers only when the interval
     * changes, so startTracking also calls requestLocationUpdates itself.
     */
    private var currentIntervalMs: Long = INTERVAL_ROUTE_ACTIVE_MS
    /**
     * Set at construction, so if no moving fix arrives, the five-minute stop window counts from
     * service creation.
     */
    private var lastMovingTimestamp: Long = System.currentTimeMillis()
    private var isCurrentlyStopped = false

    /**
     * Formats location.time as UTC with milliseconds, e.g. epoch 0 becomes
     * 1970-01-01T00:00:00.000Z.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // Cached unsynced point count — updated after each insert to avoid querying Room every 10s
    private val cachedUnsyncedCount = AtomicInteger(0)

    // Flag to track if startForeground() was called; volatile guarantees cross-thread visibility.
    @Volatile private var isForegroundStarted = false

    /**
     * Returns null, so the service cannot be bound and is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Seed driverId from the current value in TokenStore
        driverId = tokenStore.driverId.value ?: 0
        // Keep driverId up-to-date on the service scope (not the main thread)
        serviceScope.launch {
            // Runs until the scope is cancelled. Null emissions are ignored, so the last known id
            // stays in place.
            tokenStore.driverId.collect { id ->
                if (id != null && id != driverId) driverId = id
            }
        }
        // Called on the main looper, as registered in requestLocationUpdates.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Defensive: snapshot driverId early to avoid re-entrancy TOCTOU issues.
                // Prefer in-memory value; fall back to TokenStore if still 0.
                val snapshotDriverId = (if (driverId > 0) driverId else null)
                    ?: tokenStore.driverId.value
                // A missing id drops the whole batch, not only one point.
                if (snapshotDriverId == null || snapshotDriverId == 0) {
                    Log.w(TAG, "Dropping location point — driverId not available")
                    return
                }
                // Read once per batch, so every point in the batch shares the same checkin and
                // truck ids.
                val snapshotCheckinId = tokenStore.currentCheckinId.value
                val snapshotTruckId = tokenStore.currentTruckId.value

                // One result can carry several batched fixes, and each one becomes its own trail
                // point.
                for (location in result.locations) {
                    val speedMps = if (location.hasSpeed()) location.speed else null
                    // Convert m/s to km/h for DB storage
                    val speedKmh = speedMps?.let { it * 3.6 }
                    // A fix with no speed counts as moving. For example, 0.5 m/s becomes 1.8 km/h
                    // and counts as stopped, while 1 m/s becomes 3.6 km/h and counts as moving
                    // against the 3.0 threshold.
                    val isMoving = speedKmh == null || speedKmh > STOPPED_SPEED_THRESHOLD_KMH

                    // ── Stopped vehicle detection ──
                    if (isMoving) {
                        // Uses the wall clock, not the fix time, to measure the stop window.
                        lastMovingTimestamp = System.currentTimeMillis()
                        if (isCurrentlyStopped) {
                            isCurrentlyStopped = false
                            // Leaving the stopped state returns the interval to the route or
                            // no-route value.
                            adjustFrequency()
                        }
                    } else if (!isCurrentlyStopped &&
                        System.currentTimeMillis() - lastMovingTimestamp > STOPPED_DURATION_MS
                    ) {
                        // This branch runs only on the first slow fix more than 300,000 ms after
                        // the last moving fix, so the event is logged once per stop. A slow fix
                        // 301 s later flips the flag.
                        isCurrentlyStopped = true
                        adjustFrequency()
                        logTrackingEvent("interval_changed",
                            "Motorista parado > 5min, reduzindo frequencia para ${INTERVAL_STOPPED_MS}ms")
                    }

                    // driverId confirmed non-null and non-zero above
                    val trailPoint = TrailPointEntity(
                        driverId = snapshotDriverId,
                        routeId = currentRouteId,
                        checkinId = snapshotCheckinId,
                        truckId = snapshotTruckId,
                        lat = location.latitude,
                        lng = location.longitude,
                        speed = speedKmh,
                        bearing = if (location.hasBearing()) location.bearing else null,
                        altitude = if (location.hasAltitude()) location.altitude else null,
                        accuracy = if (location.hasAccuracy()) location.accuracy else null,
                        provider = location.provider ?: "fused",
                        recordedAt = dateFormat.format(Date(location.time)),
                        createdAt = System.currentTimeMillis(),
                        isMoving = isMoving,
                    )
                    // Each point gets its own coroutine on the IO pool, so inserts from one batch
                    // may run concurrently.
                    serviceScope.launch {
                        try {
                            trailPointDao.insert(trailPoint)
                            // Update cached unsynced count after insert
                            val count = trailPointDao.unsyncedCount()
                            cachedUnsyncedCount.set(count)
                            // Overflow trigger: discard oldest pending points
                            if (count > 50_000) {
                                val excess = count - 50_000
                                trailPointDao.discardOldestPending(excess)
                                cachedUnsyncedCount.set(50_000)
                                logTrackingEvent("buffer_overflow",
                                    "Descartados $excess pontos antigos (limite 50k)")
                            }
                        } catch (e: Exception) {
                            // A failed insert is only logged, and the point is lost.
                            Log.e(TAG, "Failed to save trail point: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart of the sticky service brings a null intent: tracking starts again.
        when (if (intent == null) ACTION_START else intent.action) {
            ACTION_START -> {
                // Zero makes the notification show the generic active text.
                val remaining = intent?.getIntExtra(EXTRA_REMAINING, 0) ?: 0
                val routeId = intent?.getIntExtra(EXTRA_ROUTE_ID, -1) ?: -1
                // An id of 0 or less, including the -1 default, means no route.
                currentRouteId = if (routeId > 0) routeId else null

                // Captured before startForeground so a repeated start is told apart from the first
                // one.
                val hadForeground = isForegroundStarted

                // ── Call startForeground() IMMEDIATELY ──
                // Android requires startForeground() within ~5 seconds of startForegroundService().
                // All exit paths from ACTION_START MUST hit a startForeground() call first.
                if (!hadForeground) {
                    try {
                        // If entering the foreground fails, the service stops and asks not to be
                        // restarted.
                        startForeground(NOTIFICATION_ID, buildNotification(remaining))
                        isForegroundStarted = true
                    } catch (e: Exception) {
                        Log.e(TAG, "startForeground failed: ${e.message}", e)
                        stopSelf()
                        return START_NOT_STICKY
                    }
                }

                // Now safe to check permissions — we're in the foreground state.
                // If permission missing, log and stop cleanly.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    Log.w(TAG, "Location permission not granted — stopping service after startForeground")
                    // Resetting the flag makes the next start call startForeground again.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    isForegroundStarted = false
                    stopSelf()
                    return START_NOT_STICKY
                }

                // A repeated start refreshes the notification and the interval for a possibly new
                // route. It skips startTracking, so no second cleanup loop or cache job is
                // launched.
                if (hadForeground) {
                    // Service already running — update the existing notification and return early
                    runCatching { updateNotification(remaining) }
                    adjustFrequency()
                } else {
                    startTracking()
                    logTrackingEvent("tracking_started",
                        "Intervalo: ${currentIntervalMs}ms, rota: $currentRouteId")
                }
            }
            ACTION_STOP -> {
                // onDestroy cancels the scope, so the service stops once the event is written.
                logTrackingEvent("tracking_stopped", "Servico parado pelo app").invokeOnCompletion { stopTracking() }
                return START_NOT_STICKY
            }
        }
        // Sticky mode lets the system restart the service, which then arrives with a null intent.
        return START_STICKY
    }

    private fun startTracking() {
        // ── Permission check ──
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // The denial is recorded as an event before the service stops.
            Log.e(TAG, "Location permission not granted")
            logTrackingEvent("permission_revoked", "Permissao de localizacao negada")
            stopSelf()
            return
        }

        // If adjustFrequency already re-registered, requestLocationUpdates removes and registers
        // again with the same interval, so only one registration remains.
        adjustFrequency()
        requestLocationUpdates()

        // Initialize unsynced count cache on startup
        serviceScope.launch {
            try {
                // Seeds the cache so notifications can show the backlog before the first insert.
                cachedUnsyncedCount.set(trailPointDao.unsyncedCount())
            } catch (e: Exception) {
                Log.e(TAG, "Failed to init unsynced count cache: ${e.message}")
            }
        }

        // Periodic cleanup of synced points older than 7 days — every 30 minutes.
        serviceScope.launch {
            // The first cleanup runs 30 minutes after start, not at once. The cutoff is
            // 604,800,000 ms, or seven days, before now.
            while (isActive) {
                delay(30 * 60_000L) // Every 30 minutes
                val cutoff = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
                trailPointDao.deleteSyncedOlderThan(cutoff)
            }
        }

        // driverId may still be 0 here if TokenStore had no value yet.
        Log.i(TAG, "Trail tracking started (driver=$driverId, route=$currentRouteId, interval=${currentIntervalMs}ms)")
    }

    /**
     * The suppression relies on the explicit guard below.
     */
    @android.annotation.SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // ── Permission guard ──
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // Can't request updates without permission — caller should have checked already
            return
        }

        // Removing first keeps a single active registration when the interval changes.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        // The minimum interval is half the target, e.g. 10,000 ms accepts fixes as often as every
        // 5,000 ms.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, currentIntervalMs)
            .setMinUpdateIntervalMillis(currentIntervalMs / 2)
            .build()
        // The main looper keeps the callback's unsynchronized fields on one thread.
        fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    }

    private fun adjustFrequency() {
        // Stopped takes precedence over an active route. The stopped and no-route intervals are
        // both 60,000 ms, so moving between those two states triggers no re-registration.
        val newInterval = when {
            isCurrentlyStopped -> INTERVAL_STOPPED_MS
            currentRouteId != null -> INTERVAL_ROUTE_ACTIVE_MS
            else -> INTERVAL_NO_ROUTE_MS
        }
        if (newInterval != currentIntervalMs) {
            currentIntervalMs = newInterval
            requestLocationUpdates()
            Log.i(TAG, "Frequency adjusted: ${currentIntervalMs}ms (stopped=$isCurrentlyStopped, route=$currentRouteId)")
        }
    }

    /**
     * Callable on the instance. It re-registers only if the resulting interval differs.
     */
    fun updateRouteId(routeId: Int?) {
        currentRouteId = routeId
        adjustFrequency()
    }

    private fun stopTracking() {
        // Registration is removed before stopSelf, so no new fixes arrive while the service shuts
        // down.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        stopSelf()
        Log.i(TAG, "Trail tracking stopped")
    }

    fun updateNotification(remaining: Int) {
        val notification = buildNotification(remaining)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Reusing NOTIFICATION_ID replaces the foreground notification instead of adding a new
        // one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun buildNotification(remaining: Int): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the immutable flag
        // is set alongside it.
        val intent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Use cached count instead of querying Room synchronously
        val pendingPoints = cachedUnsyncedCount.get()
        // For example, remaining 3 and 120 pending points give "3 entrega(s) restante(s) | 120 pts
        // pendentes".
        val text = buildString {
            if (remaining > 0) append("$remaining entrega(s) restante(s)")
            else append("Rastreamento ativo")
            if (pendingPoints > 0) append(" | $pendingPoints pts pendentes")
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Brinorio Entregas")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .setContentIntent(intent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * Returns the Job so callers can chain on it. driverId and currentRouteId are read when the
     * coroutine runs, not when it is launched. Coordinates come from the driver's latest stored
     * point, or stay null if none exists.
     */
    private fun logTrackingEvent(type: String, details: String? = null) =
        serviceScope.launch {
            try {
                val lastPoint = trailPointDao.getLastPoint(driverId)
                trackingEventDao.insert(
                    TrackingEventEntity(
                        driverId = driverId,
                        routeId = currentRouteId,
                        eventType = type,
                        details = details,
                        lat = lastPoint?.lat,
                        lng = lastPoint?.lng,
                    )
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to log tracking event: ${e.message}")
            }
        }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Only records the event. Tracking continues, since the service is not stopped here.
        logTrackingEvent("app_closed", "App removido das tarefas recentes")
        // START_STICKY will restart the service
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling first drops pending inserts and event writes before updates are removed.
        serviceScope.cancel()
        fusedLocationClient.removeLocationUpdates(locationCallback)
        Log.i(TAG, "Service destroyed")
    }

    companion object {
        const val CHANNEL_ID = "tracking_channel"
        const val NOTIFICATION_ID = 1001
        /**
         * Intent actions and extras that callers use to build start and stop intents.
         */
        const val ACTION_START = "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
        const val EXTRA_REMAINING = "extra_remaining"
        const val EXTRA_ROUTE_ID = "extra_route_id"
        const val TAG = "LocationTracking"

        // ── Smart frequency constants ──
        const val INTERVAL_ROUTE_ACTIVE_MS = 10_000L
        const val INTERVAL_ROUTE_IDLE_MS = 30_000L
        const val INTERVAL_NO_ROUTE_MS = 60_000L
        const val INTERVAL_STOPPED_MS = 60_000L
        const val STOPPED_SPEED_THRESHOLD_KMH = 3.0
        /**
         * 300,000 ms, used with the wall-clock gap since the last moving fix.
         */
        const val STOPPED_DURATION_MS = 300_000L // 5 minutes
    }
}
