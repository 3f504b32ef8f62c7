/*
 * Drives the day's forms (check-in, closing an open previous day, finishing the day and swapping
 * trucks) against the stub server. Each form is shown alone in MainActivity through show(), so the
 * test camera answers the photo buttons. The tests then tap through the validation messages in the
 * order the form raises them. After a submit they read the server's stored check-in objects
 * directly; these objects are updated in place, so a reference taken before the submit shows the
 * result. Two tests cut the link instead: one stops the server, one reports the network lost, and
 * they check what the phone keeps.
 */
package com.brinorio.entregas.ui

import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.stubs.Checkin
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.testing.photoFile
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.tap
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.checkin.CheckinScreen
import com.brinorio.entregas.ui.finishday.FinishDayScreen
import com.brinorio.entregas.ui.finishday.FinishDayViewModel
import com.brinorio.entregas.ui.swap.SwapTruckScreen
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DayFormsTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Taps the button and waits for a message that only has to contain the given text.
     */
    private fun submitExpecting(button: String, message: String) {
        compose.tap(button)
        compose.waitForText(message, substring = true)
    }

    /**
     * Check-in screen with only the ready callback wired; the other callbacks are no-ops.
     */
    private fun showCheckin(onReady: () -> Unit = {}) =
        compose.activity.show { CheckinScreen(onReady = onReady, onFinishDay = {}, onLogout = {}, onMenuClick = {}) }

    @Test
    fun checkInAsksForEachMissingPieceThenSendsPhotosAndHelpers() {
        // Not paired, so no truck is bound and the form first asks for one.
        app.loggedIn(paired = false)
        var ready = false
        showCheckin { ready = true }
        compose.waitForText("FAZER CHECKIN")
        submitExpecting("FAZER CHECKIN", "Selecione um caminhão.")
        compose.tap("C-01 — RIO1A23")
        submitExpecting("FAZER CHECKIN", "Informe o KM inicial.")
        // An 11-digit number is larger than Int.MAX_VALUE (2,147,483,647) and gets its own
        // message, distinct from the empty-field one.
        compose.onNodeWithText("KM inicial").performTextInput("99999999999")
        submitExpecting("FAZER CHECKIN", "KM inicial inválido.")
        compose.onNodeWithText("KM inicial").performTextReplacement("1000")
        submitExpecting("FAZER CHECKIN", "Tire a foto frontal do caminhão.")
        // The default TestCamera writes the JPEG into the screen's Uri, which is reported as
        // success; the check mark confirms the shot landed.
        compose.tap("Foto frontal")
        compose.waitForText("Foto frontal ✓")
        submitExpecting("FAZER CHECKIN", "Tire a foto traseira do caminhão.")
        compose.tap("Foto traseira")
        // Helper rows share one column: the first checkbox beside the names is João's.
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("João Pereira")))[0].performClick()
        compose.tap("FAZER CHECKIN")
        compose.await { ready }

        val checkin = app.state.checkins.single()
        assertEquals(1, checkin.truck_id)
        assertEquals(1000, checkin.km_start)
        // Only the first helper, id 1, was ticked.
        assertEquals(listOf(1), checkin.helperIds)
        assertNotEquals(checkin.photo_front_start, checkin.photo_rear_start)
        // Both shots were uploaded under different names.
        assertEquals(2, app.state.photos.size)
    }

    @Test
    fun checkInWithTheServerUnreachableIsSavedOnThePhone() {
        // Paired here, so the bound truck is already chosen and no truck tap is needed.
        app.loggedIn()
        var ready = false
        showCheckin { ready = true }
        compose.waitForText("FAZER CHECKIN")
        compose.onNodeWithText("KM inicial").performTextInput("1000")
        compose.tap("Foto frontal")
        compose.tap("Foto traseira")
        compose.waitForText("Foto traseira ✓")
        // The server goes down only after both photos are taken, so just the submit meets the
        // refusal.
        app.serverDown()
        submitExpecting("FAZER CHECKIN", "Checkin foi salvo no celular")
        // Onready is never called; the check-in is kept as one pending event instead.
        assertEquals(false, ready)
        val queued = runBlocking { compose.activity.pendingEventDao.getAllPending() }.single()
        assertEquals("store_checkin", queued.eventType)
    }

    @Test
    fun previousDayStillOpenIsClosedWithItsKmEnd() {
        app.loggedIn()
        // Yesterday's check-in has no end, so the screen opens on closing it.
        val yesterday = Checkin(
            id = 77, driver_id = 1, truck_id = 1, date = LocalDate.now().minusDays(1).toString(), started_at = "2026-01-01T08:00:00Z",
            km_start = 500, diesel_level = 50.0, was_refueled_start = false, refuel_liters_start = null,
            photo_front_start = "f", photo_rear_start = "r", notes = null, truck = app.state.trucks.first(),
        )
        app.state.checkins += yesterday
        showCheckin()
        compose.waitForText("CHECKIN DO DIA ANTERIOR EM ABERTO")
        compose.onNodeWithText("KM final do dia anterior").performTextInput("99999999999")
        submitExpecting("ENCERRAR DIA ANTERIOR", "KM final do dia anterior inválido.")
        // 400 is below its km_start of 500 and comes back as an error.
        compose.onNodeWithText("KM final do dia anterior").performTextReplacement("400")
        submitExpecting("ENCERRAR DIA ANTERIOR", "Erro:")
        compose.onNodeWithText("KM final do dia anterior").performTextReplacement("700")
        compose.tap("ENCERRAR DIA ANTERIOR")
        compose.waitForText("FAZER CHECKIN")
        // The km_end lands on the same object that was added to the server state.
        assertEquals(700, yesterday.km_end)
        assertTrue(yesterday.ended_at != null)
    }

    @Test
    fun finishDayRefusesKmEndBelowTheDaysStartThenFinishes() {
        app.loggedIn()
        val checkin = app.checkedIn(kmStart = 1000)
        var finished = false
        compose.activity.show { FinishDayScreen(onFinish = { finished = true }, onBack = {}) }
        // The day's start km of 1000 is shown before any input.
        compose.waitForText("1000")
        compose.onNodeWithText("KM final").performTextInput("900")
        submitExpecting("FINALIZAR DIA", "KM final (900) não pode ser menor que o KM inicial (1000).")
        compose.onNodeWithText("KM final").performTextReplacement("99999999999")
        submitExpecting("FINALIZAR DIA", "KM final inválido.")
        compose.onNodeWithText("KM final").performTextReplacement("1200")
        compose.onNode(isToggleable() and hasAnySibling(hasText("Reabasteceu hoje"))).performClick()
        // The comma decimal "12,5" is stored as 12.5.
        compose.onNodeWithText("Litros reabastecidos").performTextInput("12,5")
        compose.tap("Foto frontal")
        compose.tap("Foto traseira")
        compose.waitForText("Foto traseira ✓")
        compose.tap("FINALIZAR DIA")
        compose.await { finished }
        assertEquals("fim_do_dia", checkin.ended_reason)
        assertEquals(1200, checkin.km_end)
        assertEquals(12.5, checkin.refuel_liters!!, 0.001)
    }

    @Test
    fun finishDayWithoutNetworkIsQueuedAndEndsTheSession() {
        app.loggedIn()
        app.checkedIn()
        // Drives the view model directly, with one temp JPEG serving as both end photos.
        val vm = compose.activity.newViewModel<FinishDayViewModel>()
        vm.onKmEndChange("1200")
        val photo = compose.activity.photoFile()
        vm.setPhotoFrontEnd(photo, Uri.fromFile(photo))
        vm.setPhotoRearEnd(photo, Uri.fromFile(photo))
        // The network goes away, as ConnectivityMonitor hears it.
        val cm = app.app.getSystemService(ConnectivityManager::class.java)
        // Capabilities without internet, then onLost on each registered callback, which is the
        // path ConnectivityMonitor listens on.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        compose.await { !compose.activity.connectivityMonitor.isOnline.value }
        var finished = false
        vm.submit { finished = true }
        compose.await { finished }
        // Even offline, finishing clears the current check-in from the stored session.
        assertNull(app.prefs()[PrefsKeys.CURRENT_CHECKIN_ID])
    }

    @Test
    fun swapTruckClosesTheCurrentCheckinAndGoesBackToCheckin() {
        app.loggedIn()
        val checkin = app.checkedIn(kmStart = 1000)
        var swapped = false
        compose.activity.show { SwapTruckScreen(onSwapSuccess = { swapped = true }, onBackClick = {}) }
        // The plate of the current check-in's truck.
        compose.waitForText("RIO1A23")
        compose.onNodeWithText("KM final").performTextInput("99999999999")
        submitExpecting("ENCERRAR E TROCAR", "KM final inválido.")
        compose.onNodeWithText("KM final").performTextReplacement("1100")
        compose.tap("Foto frontal")
        compose.tap("Foto traseira")
        compose.waitForText("Foto traseira ✓")
        compose.tap("ENCERRAR E TROCAR")
        // A success message first; the callback only fires after its button is tapped.
        compose.waitForText("Caminhão liberado")
        compose.tap("Ir para o checkin")
        compose.await { swapped }
        assertEquals("troca_de_caminhao", checkin.ended_reason)
        assertEquals(1100, checkin.km_end)
    }
}
