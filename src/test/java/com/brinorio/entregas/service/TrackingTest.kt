/*
 * Exercises the location tracking service and its trail upload under Robolectric, using the stub
 * server and the cleared DataStore that AppRule sets up. A typical test logs a driver in and opens
 * a check-in. It waits until SessionViewModel sees that session, starts the service with an action
 * intent, and feeds it a GPS fix through the shadow LocationManager. It then runs TrailSyncWorker
 * directly to see what reached the server. Other tests cover a null-intent restart, points claimed
 * by another upload, a missing permission and boot.
 */
package com.brinorio.entregas.service

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.data.local.entity.TrailPointEntity
import com.brinorio.entregas.data.sync.TrailSyncWorker
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.ui.session.SessionViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * AppRule is the outer rule, so its before() runs ahead of the activity launch and its after()
     * runs last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Builds a new service instance whose intent carries the action, runs onCreate, then
     * onStartCommand with flags 0 and start id 1; callers take the service from the controller
     * with get().
     */
    private fun start(action: String) = Robolectric.buildService(
        LocationTrackingService::class.java, Intent(app.app, LocationTrackingService::class.java).setAction(action),
    ).create().startCommand(0, 1)

    /**
     * Waits until the session left by loggedIn and checkedIn (driver 1 by default) is readable, so
     * later steps never run ahead of it.
     */
    private fun sessionLoaded() {
        val session = compose.activity.newViewModel<SessionViewModel>()
        compose.await { session.driverId.value == 1 && session.currentCheckinId.value != null && session.currentTruckPlate.value != null }
    }

    /** The GPS reports a fix, as LocationManager hands it to the service. */
    private fun reportFix(fix: Location.() -> Unit) {
        val lm = app.app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix gets the current time first, so the caller's block can still override it.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { time = System.currentTimeMillis() }.apply(fix))
    }

    @Test
    fun trackingRecordsEachReportedLocationAndTheTrailUploadSendsIt() {
        // Without this grant the service stops itself, as a later test checks.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.loggedIn()
        val checkin = app.checkedIn()
        sessionLoaded()
        val service = start(LocationTrackingService.ACTION_START).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)

        reportFix { latitude = -22.92; longitude = -43.23; speed = 10f; accuracy = 5f }
        // The point is written on the service's own scope; the trail upload sends what is stored.
        compose.await {
            // The point is written asynchronously, so a single upload may find nothing; each poll
            // runs one upload until the server holds a point.
            runBlocking { TestListenableWorkerBuilder<TrailSyncWorker>(app.app).setWorkerFactory(app.app.workerFactory).build().doWork() }
            app.state.trail.isNotEmpty()
        }
        val point = app.state.trail.single()
        assertEquals(1, point.driverId)
        assertEquals(checkin.id, point.checkinId)
        assertEquals(1, point.truckId)
        // The fix's speed of 10 arrives as 36, that is 10 × 3.6.
        assertEquals(36.0, point.speed!!, 0.01)
        assertEquals(-22.92, point.lat, 1e-6)

        // Stopping goes through a second instance with ACTION_STOP and start id 2.
        val stopped = Robolectric.buildService(
            LocationTrackingService::class.java, Intent(app.app, LocationTrackingService::class.java).setAction(LocationTrackingService.ACTION_STOP),
        ).create().startCommand(0, 2).get()
        compose.await { shadowOf(stopped).isStoppedBySelf }
    }

    @Test
    fun aStickyRestartWithoutAnIntentTracksAgain() {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.loggedIn()
        app.checkedIn()
        sessionLoaded()
        // The service is created but not started, so onStartCommand gets a null intent.
        val service = Robolectric.buildService(LocationTrackingService::class.java).create().get()
        service.onStartCommand(null, 0, 1)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        reportFix { latitude = -22.9; longitude = -43.2 }
        compose.await { runBlocking { service.trailPointDao.totalCount() } == 1 }
    }

    @Test
    fun pointsAnotherUploadIsPostingAreNotSentAgain() {
        app.loggedIn()
        // The service is only created to reach its DAO; it is never started.
        val dao = Robolectric.buildService(LocationTrackingService::class.java).create().get().trailPointDao
        runBlocking {
            dao.insert(TrailPointEntity(driverId = 1, lat = -22.9, lng = -43.2, recordedAt = "2026-12-17T08:00:00.000Z"))
            // The row is claimed under another batch tag, so the worker below must skip it.
            dao.claimBatch(100, "em-voo")
            TestListenableWorkerBuilder<TrailSyncWorker>(app.app).setWorkerFactory(app.app.workerFactory).build().doWork()
        }
        assertTrue(app.state.trail.isEmpty())
        runBlocking { dao.markBatchSynced("em-voo") }
        assertEquals(0, runBlocking { dao.unsyncedCount() })
    }

    @Test
    fun withoutTheLocationPermissionTheServiceStopsItself() {
        app.loggedIn()
        val service = start(LocationTrackingService.ACTION_START).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun bootRestartsTrackingAndSyncOnlyWithAStoredSession() {
        // With an empty DataStore, boot starts nothing and enqueues no unique work of this name.
        BootReceiver().onReceive(app.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(shadowOf(app.app).nextStartedService)
        assertTrue(WorkManager.getInstance(app.app).getWorkInfosForUniqueWork("event_sync_oneoff").get().isEmpty())

        app.loggedIn()
        BootReceiver().onReceive(app.app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app.app).nextStartedService
        assertEquals(LocationTrackingService::class.java.name, started.component!!.className)
        assertEquals(LocationTrackingService.ACTION_START, started.action)
        // After login the same broadcast starts tracking and enqueues exactly one such work.
        assertEquals(1, WorkManager.getInstance(app.app).getWorkInfosForUniqueWork("event_sync_oneoff").get().size)
    }
}
