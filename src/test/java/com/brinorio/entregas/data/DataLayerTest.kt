/*
 * Tests the data layer through objects the running MainActivity holds: view models made with
 * newViewModel, the app version repository and the DataStore preferences, all talking to AppRule's
 * stub server. serverDown and edits to app.state change what the server answers in the middle of a
 * test, so one test can load data online and then check what the app serves once the server is
 * gone.
 */
package com.brinorio.entregas.data

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.edit
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.data.repository.UpdateStatus
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.di.getDataStore
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.ui.delivery.DeliveryViewModel
import com.brinorio.entregas.ui.route.RouteViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun activeRouteIsCachedAndServedFromTheCacheWhenTheServerCannotBeReached() {
        app.loggedIn()
        app.checkedIn()
        // Loading the route online first is what puts it in the cache the offline half reads.
        val route = app.routeOfLoad()
        val online = compose.activity.newViewModel<RouteViewModel>()
        compose.await { online.state.value.route?.id == route.id }

        // From here the DeliveryViewModel can only find the stop through the cached route.
        app.serverDown()
        // DriverRepository.activeRoute falls back to the cached copy: the stop is still found.
        val stopId = route.stops.first().id
        val delivery = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to stopId))
        compose.await { delivery.stop.value != null }
        assertEquals("Mercado Bom Preço", delivery.stop.value!!.order!!.customer_name)
    }

    @Test
    fun updateCheckTellsOptionalFromMandatoryAndNeverBlocksOffline() {
        val repo = compose.activity.appVersionRepository
        // The seed is copied once; each check starts from a fresh deep copy, so a property added
        // in one call never leaks into the next.
        val seed = app.state.appVersion.deepCopy()
        fun check(configure: com.google.gson.JsonObject.() -> Unit): UpdateStatus {
            app.state.appVersion = seed.deepCopy().apply(configure)
            return runBlocking { repo.check() }
        }
        // The unchanged seed must count as up to date.
        assertTrue(check { } is UpdateStatus.UpToDate)
        assertTrue(check { addProperty("latest_version_code", 40) } is UpdateStatus.OptionalUpdate)
        assertTrue(check { addProperty("latest_version_code", 40); addProperty("minimum_version_code", 39) } is UpdateStatus.MandatoryUpdate)
        assertTrue(check { addProperty("latest_version_code", 40); addProperty("force_update", true) } is UpdateStatus.MandatoryUpdate)
        // The force flag only applies while the installed build is behind the latest one.
        assertTrue(check { addProperty("force_update", true) } is UpdateStatus.UpToDate)
        app.serverDown()
        // Unreachable server gives Unknown, not MandatoryUpdate, so offline the app is not
        // blocked.
        assertTrue(runBlocking { repo.check() } is UpdateStatus.Unknown)
    }

    @Test
    fun unauthorizedAnswerEndsTheSessionButKeepsSavedEmailAndPairing() {
        app.loggedIn()
        runBlocking { app.app.getDataStore().edit { it[PrefsKeys.SAVED_EMAIL] = "carlos@brinorio.com" } }
        // Emptying the server's tokens makes the stored token draw an unauthorized answer.
        app.state.tokens.clear()
        // The view model is created only to make a request; the instance is not used.
        compose.activity.newViewModel<RouteViewModel>()
        // Clearing happens asynchronously after the unauthorized answer, hence the wait.
        compose.await { app.prefs()[PrefsKeys.AUTH_TOKEN] == null }
        val prefs = app.prefs()
        assertEquals(null, prefs[PrefsKeys.DRIVER_ID])
        assertEquals("carlos@brinorio.com", prefs[PrefsKeys.SAVED_EMAIL])
        assertNotNull(prefs[PrefsKeys.DEVICE_UUID])
        // Pairing data (device id and bound plate) must survive the logout.
        assertEquals("RIO1A23", prefs[PrefsKeys.BOUND_TRUCK_PLATE])
    }
}
