package com.brinorio.entregas.testing

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.brinorio.entregas.BrinorioApp
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.di.getDataStore
import com.brinorio.entregas.stubs.ApiStubServer
import com.brinorio.entregas.stubs.Checkin
import com.brinorio.entregas.stubs.Route
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Per test: an empty DataStore (the app's one instance outlives a test), a test WorkManager with the
 * app's own Hilt worker factory, and the API replacement from stubs/ on the port the app's setting names.
 * Apply it before the Compose rule (RuleChain), so the activity starts on this state.
 */
class AppRule : ExternalResource() {
    val app: BrinorioApp get() = ApplicationProvider.getApplicationContext()
    lateinit var server: ApiStubServer
    val state get() = server.state

    override fun before() {
        runBlocking { app.getDataStore().edit { it.clear() } }
        // FileProvider keeps the roots it read in a static cache: the last test's app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setWorkerFactory(app.workerFactory).setExecutor(SynchronousExecutor()).build(),
        )
        // The device is on a network with internet access, as ConnectivityMonitor reads it.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        server = ApiStubServer(PORT).start()
    }

    override fun after() = server.stop()

    /** The server goes away (connection refused) and comes back with the same state. */
    fun serverDown() = server.stop()
    fun serverUp() { server.start() }

    fun prefs() = runBlocking { app.getDataStore().data.first() }

    /** A paired device with a logged-in driver, as pairing and login leave them (token known to the server). */
    fun loggedIn(driverId: Int = 1, truckId: Int = 1, paired: Boolean = true): String {
        val token = "token-$driverId"
        state.tokens[token] = driverId
        val truck = state.trucks.first { it.id == truckId }
        runBlocking {
            app.getDataStore().edit {
                it[PrefsKeys.DEVICE_UUID] = "device-$truckId"
                if (paired) {
                    it[PrefsKeys.BOUND_TRUCK_ID] = truck.id.toString()
                    it[PrefsKeys.BOUND_TRUCK_PLATE] = truck.plate
                }
                it[PrefsKeys.AUTH_TOKEN] = token
                it[PrefsKeys.USER_NAME] = state.drivers.first { d -> d.id == driverId }.name
                it[PrefsKeys.DRIVER_ID] = driverId.toString()
            }
        }
        if (paired) state.devices["device-$truckId"] = truckId
        return token
    }

    /** Today's open check-in on the server and the current session in the app, as a check-in leaves them. */
    fun checkedIn(driverId: Int = 1, truckId: Int = 1, kmStart: Int = 1000): Checkin {
        val truck = state.trucks.first { it.id == truckId }
        val checkin = Checkin(
            id = 900 + driverId, driver_id = driverId, truck_id = truckId, date = java.time.LocalDate.now().toString(),
            started_at = java.time.Instant.now().toString(), km_start = kmStart, diesel_level = 80.0,
            was_refueled_start = false, refuel_liters_start = null, photo_front_start = "f.jpg", photo_rear_start = "r.jpg",
            notes = null, truck = truck,
        )
        state.checkins += checkin
        runBlocking {
            app.getDataStore().edit {
                it[PrefsKeys.CURRENT_CHECKIN_ID] = checkin.id.toString()
                it[PrefsKeys.CURRENT_TRUCK_ID] = truckId.toString()
                it[PrefsKeys.CURRENT_TRUCK_PLATE] = truck.plate
            }
        }
        return checkin
    }

    /** The route the server creates for a load (one stop per order), as finishing its separation does. */
    fun routeOfLoad(driverId: Int = 1, loadId: Int = 1): Route =
        (state.finishSeparation(driverId, loadId) as Map<*, *>)["route"] as Route

    companion object {
        const val PORT = 8080
    }
}
