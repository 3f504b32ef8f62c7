/*
 * Tests the offline event queue: actions taken while AppRule's server is down become rows in
 * pendingEventDao, and EventSyncWorker sends them once the server is back. settleWorkManager waits
 * out the one-off sync the app enqueues itself and then cancels all work; after that runEventSync
 * builds the worker with the app's worker factory and calls doWork directly, so every sync run
 * happens exactly when the test asks. Results are read from the DAO, the stub server's route
 * state, a RouteScreen shown in the activity and Robolectric's notification shadow.
 */
package com.brinorio.entregas.data.sync

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.brinorio.entregas.BrinorioApp
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.testing.photoFile
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.delivery.DeliveryScreen
import com.brinorio.entregas.ui.delivery.DeliveryViewModel
import com.brinorio.entregas.ui.route.RouteScreen
import com.brinorio.entregas.ui.session.SessionViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * A getter, so each use reads the DAO from the current activity.
     */
    private val dao get() = compose.activity.pendingEventDao

    private fun runEventSync(): ListenableWorker.Result = runBlocking {
        // The app's worker factory gives the worker the same dependencies as in the app; doWork
        // runs it once, with no scheduling or constraints.
        TestListenableWorkerBuilder<EventSyncWorker>(app.app).setWorkerFactory(app.app.workerFactory).build().doWork()
    }

    /** Lets the sync the app asked WorkManager for finish, then stops WorkManager's own runs, so the test drives the worker. */
    private fun settleWorkManager() {
        val wm = WorkManager.getInstance(app.app)
        // Waits until no run of the one-off unique work is in progress, so it cannot finish after
        // the test's own checks.
        compose.await { wm.getWorkInfosForUniqueWork("event_sync_oneoff").get().none { it.state == WorkInfo.State.RUNNING } }
        // Cancelling leaves the queue to the test; any run after this is one the test started.
        wm.cancelAllWork().result.get()
    }

    /** Logged in, checked in, a route cached by the route screen's view model, the session read by TokenStore. */
    private fun onRoute(): com.brinorio.entregas.stubs.Route {
        app.loggedIn()
        app.checkedIn()
        val route = app.routeOfLoad()
        val session = compose.activity.newViewModel<SessionViewModel>()
        // Driver 1 and a check-in id must be known before a delivery or refusal can be recorded.
        compose.await { session.driverId.value == 1 && session.currentCheckinId.value != null }
        val routeVm = compose.activity.newViewModel<com.brinorio.entregas.ui.route.RouteViewModel>()
        // The route view model caches the route, which the delivery view model needs once the
        // server is down.
        compose.await { routeVm.state.value.route != null }
        return route
    }

    @Test
    fun deliveryMadeOfflineIsQueuedShownPendingAndSentOnceWhenTheServerIsBack() {
        val route = onRoute()
        val stop = route.stops.first()
        val vm = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to stop.id))
        // Skips the arrival step so deliver can run straight away.
        vm.setAlreadyArrived()
        val photo = compose.activity.photoFile()
        // One photo here is why exactly one delivery proof is expected on the server later.
        vm.addPhoto(photo, android.net.Uri.fromFile(photo))
        app.serverDown()
        var delivered = false
        vm.deliver { delivered = true }
        compose.await { delivered }
        // The queue asks WorkManager for a sync at once; with the server down it leaves the row pending.
        settleWorkManager()
        // The failed run left exactly one pending row; its clientEventId is kept to compare after
        // the next run.
        assertEquals(1, runBlocking { dao.pendingCount() })
        val queued = runBlocking { dao.getAllPending() }.single()

        compose.activity.show {
            // pendingCount is passed in as 1 for the header; the "AGUARDANDO SYNC" text is what
            // the test waits for.
            RouteScreen({}, {}, {}, {}, compose.activity.connectivityMonitor, pendingCount = 1, failedCount = 0, onOpenDrawer = {})
        }
        compose.waitForText("AGUARDANDO SYNC")

        // Still unreachable: the row goes back to the queue with the same clientEventId.
        assertEquals(ListenableWorker.Result.retry(), runEventSync())
        assertEquals(queued.clientEventId, runBlocking { dao.getAllPending() }.single().clientEventId)

        app.serverUp()
        // The same pending row is sent now and the worker reports success.
        assertEquals(ListenableWorker.Result.success(), runEventSync())
        val serverStop = app.state.routes.single().stops.first { it.id == stop.id }
        assertEquals("completed", serverStop.status)
        assertEquals(1, serverStop.delivery_proofs.size)
        // The sent row no longer counts as pending.
        assertEquals(0, runBlocking { dao.pendingCount() })
        // Waits until no node on the screen shows the pending label.
        compose.await { !compose.onAllNodes(androidx.compose.ui.test.hasText("AGUARDANDO SYNC")).fetchSemanticsNodes().any() }
        // Nothing is left to send: a second run records nothing more.
        runEventSync()
        // The second run finds nothing to send, so the proof count stays at one.
        assertEquals(1, app.state.routes.single().stops.first { it.id == stop.id }.delivery_proofs.size)
    }

    @Test
    fun eventTheServerRefusesFailsForGoodAndNotifiesWithTheWayToThePendingScreen() {
        val route = onRoute()
        val stop = route.stops.first()
        val vm = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to stop.id))
        vm.onNotDeliveredReasonChange("Cliente ausente")
        app.serverDown()
        var done = false
        vm.markNotDelivered { done = true }
        compose.await { done }
        settleWorkManager()
        // Meanwhile the stop was closed on the server: the queued event can never be accepted.
        app.state.routes.single().stops.first { it.id == stop.id }.status = "completed"
        app.serverUp()
        // The worker still returns success: the refused row is marked FAILED rather than retried.
        assertEquals(ListenableWorker.Result.success(), runEventSync())

        val failed = runBlocking { dao.getAllFailedPermanent() }.single()
        assertEquals("FAILED", failed.status)
        // Exactly one notification is posted, on the sync-failure channel.
        val notification = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(BrinorioApp.SYNC_FAILURE_CHANNEL_ID, notification.channelId)
        // savedIntent is the Intent inside the notification's PendingIntent, so its target and
        // extras can be checked.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("open_pending", false))
    }

    @Test
    fun rejectedActionOnlineIsNotQueued() {
        val route = onRoute()
        val stop = route.stops.first()
        // The stop is closed before the action while the server is up.
        app.state.routes.single().stops.first { it.id == stop.id }.status = "completed"
        val vm = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to stop.id))
        vm.onNotDeliveredReasonChange("Cliente ausente")
        vm.markNotDelivered { }
        compose.await { vm.state.value.errorMessage != null }
        // The server's 422 status shows up in the message the screen gets.
        assertTrue(vm.state.value.errorMessage!!.contains("422"))
        // A refusal received online leaves the queue empty.
        assertEquals(0, runBlocking { dao.pendingCount() })
    }

    @Test
    fun appStartCreatesBothChannelsSchedulesPeriodicSyncsAndLogsCrashes() {
        val nm = app.app.getSystemService(NotificationManager::class.java)
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(BrinorioApp.TRACKING_CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(BrinorioApp.SYNC_FAILURE_CHANNEL_ID).importance)

        // Run the bootstrap again on this test's WorkManager (the app was created before it was in place).
        app.app.onCreate()
        val wm = WorkManager.getInstance(app.app)
        for (name in listOf("event_sync", "trail_sync")) {
            // Each of the two unique periodic works has exactly one entry, waiting to run.
            assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork(name).get().single().state)
        }

        // The handler installed at app start is called directly with a test exception; it must
        // write a file under filesDir/crash_logs containing the message.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("falha de teste"))
        val logs = File(app.app.filesDir, "crash_logs").listFiles().orEmpty()
        assertTrue(logs.any { it.readText().contains("falha de teste") })
    }
}
