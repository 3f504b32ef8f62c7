/*
 * Compose UI tests under Robolectric for the route screen, the delivery screen and the fill of the
 * route sequence tokens. The route test starts a route, which opens navigation as an external maps
 * intent. It then reorders a stop and returns to and finishes at the distribution center, checking
 * route.status on app's side after each step. The delivery test arrives at one stop and delivers
 * it with a photo taken across an activity recreation. It marks the other stop not delivered with
 * a chosen reason. The token test renders real pixels and samples them.
 */
package com.brinorio.entregas.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.os.bundleOf
import androidx.core.view.drawToBitmap
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.SavedState
import com.brinorio.entregas.testing.TestCamera
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.tap
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.delivery.DeliveryScreen
import com.brinorio.entregas.ui.delivery.DeliveryViewModel
import com.brinorio.entregas.ui.route.RouteScreen
import com.brinorio.entregas.ui.route.RouteViewModel
import com.brinorio.entregas.ui.theme.ChipKind
import com.brinorio.entregas.ui.theme.RouteSeqToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RouteDeliveryTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Builds a RouteViewModel and renders RouteScreen with it, filling the remaining positional
     * arguments with empty lambdas and zeros. It returns the view model so tests can poll its
     * state.
     */
    private fun showRoute(onDelivery: (Int) -> Unit = {}, onComplete: () -> Unit = {}): RouteViewModel {
        val vm = compose.activity.newViewModel<RouteViewModel>()
        compose.activity.show {
            RouteScreen(onDelivery, onComplete, {}, {}, compose.activity.connectivityMonitor, 0, 0, {}, viewModel = vm)
        }
        return vm
    }

    @Test
    fun routeStartsOpensNavigationReordersAndEndsAtTheCenter() {
        app.loggedIn()
        app.checkedIn()
        val route = app.routeOfLoad()
        var opened = -1
        val vm = showRoute(onDelivery = { opened = it })
        compose.waitForText("Mercado Bom Preço", substring = true)

        compose.tap("INICIAR ROTA")
        // Starting the route launches an external activity. Robolectric records the intent instead
        // of starting it, so the test polls until it is there.
        compose.await { shadowOf(compose.activity).peekNextStartedActivity() != null }
        assertEquals("in_progress", route.status)
        val maps = shadowOf(compose.activity).nextStartedActivity
        assertTrue(maps.data.toString().startsWith("https://www.google.com/maps/dir/"))

        compose.onNodeWithContentDescription("Descer parada 1").performClick()
        // The reload after the move has reached the screen (and the cache the next screen reads).
        compose.await { vm.state.value.route?.stops?.first { it.order?.customer_name == "Padaria Estrela" }?.sequence == 1 }
        compose.onNode(hasText("Padaria Estrela", substring = true) and hasClickAction()).performClick()
        // Tapping a stop hands its server id to onDelivery.
        assertEquals(route.stops.first { it.order.customer_name == "Padaria Estrela" }.id, opened)

        // Every stop done on the server: the route offers the way back to the center.
        route.stops.forEach { it.status = "completed" }
        var complete = false
        // A fresh screen and view model are shown so the completed stops are read from the start.
        showRoute(onComplete = { complete = true })
        compose.waitForText("Voltar ao pátio")
        compose.tap("Voltar ao pátio")
        // Voltar ao pátio sets the route to returning. The finish button and its Chegada ao CD
        // confirmation then complete the route and call onComplete.
        compose.await { route.status == "returning" }
        compose.waitForText("CHEGUEI NO CD — FINALIZAR ROTA")
        compose.tap("CHEGUEI NO CD — FINALIZAR ROTA")
        compose.waitForText("Chegada ao CD")
        compose.tap("Confirmar")
        compose.await { complete }
        assertEquals("completed", route.status)
    }

    @Test
    fun atAStopTheDriverArrivesDeliversWithPhotoAndNotesOrMarksNotDeliveredWithAReason() {
        app.loggedIn()
        app.checkedIn()
        val route = app.routeOfLoad()
        val (first, second) = route.stops
        // Counts onDelivered calls, one per finished stop, whether delivered or not.
        var left = 0
        // Shows a stop's delivery screen with a view model built from a stopId argument bundle.
        fun showStop(id: Int) {
            val vm = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to id))
            compose.activity.show { DeliveryScreen(stopId = id, onDelivered = { left++ }, onBack = {}, viewModel = vm) }
        }

        val camera = TestCamera(compose.activity)
        val firstVm = compose.activity.newViewModel<DeliveryViewModel>(bundleOf("stopId" to first.id))
        val saved = SavedState()
        // The first stop is shown through camera and SavedState so the activity can be recreated
        // while the shot is pending.
        compose.activity.show(camera) { saved.Keep { DeliveryScreen(stopId = first.id, onDelivered = { left++ }, onBack = {}, viewModel = firstVm) } }
        compose.waitForText("Mercado Bom Preço")
        compose.tap("CHEGUEI NO CLIENTE")
        compose.waitForText("TIRAR FOTO")
        // Arrival is sent at once, so app's copy of the stop is already arrived.
        assertEquals("arrived", first.status)
        // No photo yet: delivery can't be confirmed.
        compose.onNode(hasText("CONFIRMAR ENTREGA") and hasClickAction()).assertIsNotEnabled()
        // The activity is recreated while the camera app is open: the shot still lands.
        camera.holding = true
        compose.tap("TIRAR FOTO")
        saved.recreate(compose)
        camera.finish()
        compose.waitForText("FOTOS DA ENTREGA (1)")
        compose.onNodeWithText("Observações").performTextInput("Recebido pelo gerente")
        compose.tap("CONFIRMAR ENTREGA")
        compose.await { left == 1 }
        assertEquals("completed", first.status)
        assertEquals(1, first.delivery_proofs.size)
        // The delivery must store the typed notes on the stop along with one proof.
        assertEquals("Recebido pelo gerente", first.notes)

        // The second stop gets a plain screen, since marking it not delivered needs no camera.
        showStop(second.id)
        compose.waitForText("CHEGUEI NO CLIENTE")
        compose.tap("CHEGUEI NO CLIENTE")
        compose.waitForText("NÃO FOI POSSÍVEL ENTREGAR")
        compose.tap("NÃO FOI POSSÍVEL ENTREGAR")
        // No reason chosen yet: it can't be marked.
        compose.onNode(hasText("MARCAR NÃO ENTREGUE") and hasClickAction()).assertIsNotEnabled()
        compose.tap("Cliente ausente")
        compose.tap("MARCAR NÃO ENTREGUE")
        compose.await { left == 2 }
        assertEquals("not_delivered", second.status)
        // The chosen option's label is stored as the reason exactly as it reads on screen.
        assertEquals("Cliente ausente", second.reason)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun warningAndAmberTokensAreFilledSoTheirWhiteNumberShows() {
        compose.activity.show {
            Row {
                RouteSeqToken(Modifier.testTag("warn"), number = 1, kind = ChipKind.WARN)
                RouteSeqToken(Modifier.testTag("amber"), number = 2, kind = ChipKind.AMBER)
            }
        }
        // Waits for composition and layout so the node bounds match the frame that is drawn.
        compose.waitForIdle()
        val screen = compose.activity.window.decorView.drawToBitmap()
        for (tag in listOf("warn", "amber")) {
            // The sample point is at the disc's horizontal center, one eighth of its height below
            // the top. For a 48-pixel disc with its top at 100, that gives y = 106.
            val disc = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInWindow
            // Inside the disc, above the number.
            assertNotEquals(android.graphics.Color.WHITE, screen.getPixel(disc.center.x.toInt(), (disc.top + disc.height / 8).toInt()))
        }
    }
}
