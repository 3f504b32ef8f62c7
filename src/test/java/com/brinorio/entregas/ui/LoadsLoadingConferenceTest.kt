/*
 * Drives the loads list, the loading session and the conference screens with Compose UI tests
 * under Robolectric. Each test renders one screen inside MainActivity, with callbacks that set
 * local variables in place of navigation. Each test first puts app into a logged-in state, and all
 * but the first also into a checked-in state. It then taps through the screen by its visible
 * Portuguese labels. Finally it checks both the callback variables and app.state, where the
 * on-screen actions must show up as session status, operators, order statuses or a created route.
 */
package com.brinorio.entregas.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.testing.has
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.tap
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.conference.ConferenceScreen
import com.brinorio.entregas.ui.loading.LoadingSessionScreen
import com.brinorio.entregas.ui.loads.LoadsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadsLoadingConferenceTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun loadsAskForACheckinFirstThenListTheTrucksLoadsWithTheirStep() {
        // The driver is logged in but not checked in, so the screen first shows the check-in
        // prompt. Its button reports only through onNeedsCheckin.
        app.loggedIn()
        var needsCheckin = false
        // Holds the truck load id that onStartLoading receives; 0 means it was never called.
        var loading = 0
        compose.activity.show {
            LoadsScreen(onRouteCreated = {}, onActiveRoute = {}, onNeedsCheckin = { needsCheckin = true }, onStartLoading = { loading = it })
        }
        compose.waitForText("Inicie sua jornada fazendo o checkin")
        compose.tap("FAZER CHECK-IN")
        assertTrue(needsCheckin)

        // The check-in happens on app's side, not through the screen, so RECARREGAR is tapped to
        // make the screen read the loads again.
        app.checkedIn()
        compose.tap("RECARREGAR")
        compose.waitForText("Carga ", substring = true)
        // Polled because the list arrives asynchronously; both loads must be listed as waiting to
        // be loaded.
        compose.await { compose.onAllNodes(hasText("AGUARDANDO CARREGAMENTO")).fetchSemanticsNodes().size == 2 }
        // Filtering on hasClickAction keeps only the buttons. Index 0 is the first load listed,
        // whose id the next assertion expects to be 1.
        compose.onAllNodes(hasText("INICIAR CARREGAMENTO") and hasClickAction())[0].performClick()
        assertEquals(1, loading)
    }

    @Test
    fun loadingSessionTakesOperatorsWithAFunctionLosesOneAndFinishes() {
        app.loggedIn()
        app.checkedIn()
        var conference = false
        // Load 1 is shown as PALETIZADA, and starting the session shows an operator count of 0.
        compose.activity.show { LoadingSessionScreen(truckLoadId = 1, onBack = {}, onConference = { conference = true }) }
        compose.waitForText("CLASSIFICAÇÃO: PALETIZADA")
        compose.tap("INICIAR CARREGAMENTO")
        compose.waitForText("OPERADORES NA SESSÃO (0)")

        compose.tap("ADICIONAR OPERADOR")
        compose.waitForText("Adicionar operador")
        compose.onNodeWithText("Bruno Dias").performClick()
        // Picks the selectable option labelled Carregador as the first operator's function.
        compose.onNode(hasText("Carregador") and androidx.compose.ui.test.isSelectable()).performClick()
        compose.tap("Adicionar")
        compose.waitForText("OPERADORES NA SESSÃO (1)")
        compose.tap("ADICIONAR OPERADOR")
        compose.waitForText("Adicionar operador")
        // No function is tapped for this operator, yet the final assertion expects Rafael Costa's
        // function to be carregador.
        compose.onNodeWithText("Rafael Costa").performClick()
        compose.tap("Adicionar")
        compose.waitForText("OPERADORES NA SESSÃO (2)")

        // The remove icon is found by its content description, which carries the operator's name.
        compose.onNodeWithContentDescription("Remover Bruno Dias").performClick()
        compose.waitForText("OPERADORES NA SESSÃO (1)")
        compose.tap("FINALIZAR CARREGAMENTO")
        // Finishing hands off through onConference. The single session must then be finished, and
        // it must keep only Rafael with the lowercase function carregador. Every order of load 1
        // must also be marked loaded.
        compose.await { conference }
        val session = app.state.sessions.single()
        assertEquals("finished", session.status)
        assertEquals(listOf("Rafael Costa" to "carregador"), session.operators.map { it.name to it.pivot.function })
        assertTrue(app.state.truckLoads.first { it.id == 1 }.orders.all { it.status == "loaded" })
    }

    @Test
    fun loadingSessionIsCancelledOnlyWithAReason() {
        app.loggedIn()
        app.checkedIn()
        var back = false
        // Uses load 2, so this session does not share state with the load-1 tests.
        compose.activity.show { LoadingSessionScreen(truckLoadId = 2, onBack = { back = true }, onConference = {}) }
        compose.waitForText("INICIAR CARREGAMENTO")
        compose.tap("INICIAR CARREGAMENTO")
        compose.waitForText("CANCELAR CARREGAMENTO")
        compose.tap("CANCELAR CARREGAMENTO")
        compose.waitForText("Motivo do cancelamento")
        // Confirmation stays disabled until a reason is typed. The text must be stored verbatim as
        // cancellation_reason, and the screen must leave through onBack.
        compose.onNode(hasText("Confirmar cancelamento") and hasClickAction()).assertIsNotEnabled()
        compose.onNodeWithText("Motivo do cancelamento").performTextInput("Empilhadeira quebrada")
        compose.tap("Confirmar cancelamento")
        compose.await { back }
        val session = app.state.sessions.single()
        assertEquals("cancelled", session.status)
        assertEquals("Empilhadeira quebrada", session.cancellation_reason)
    }

    @Test
    fun conferenceApprovesAnOrderMarksADivergenceAndCreatesTheRouteAfterConfirming() {
        app.loggedIn()
        app.checkedIn()
        var created = false
        // The test builds the view model itself and passes it in, so the divergence assertion
        // below can read its state directly.
        val vm = compose.activity.newViewModel<com.brinorio.entregas.ui.conference.ConferenceViewModel>()
        compose.activity.show { ConferenceScreen(truckLoadId = 1, onRouteCreated = { created = true }, onBack = {}, viewModel = vm) }
        compose.waitForText("#PV-1001")
        // CRIAR ROTA stays disabled until every order of the load has been checked.
        compose.onNode(hasText("CRIAR ROTA") and hasClickAction()).assertIsNotEnabled()

        // The first order opens expanded.
        compose.tap("Aprovar tudo")
        compose.waitForText("1/2 conferidos")
        // One order still unchecked: the route can't be created yet.
        compose.onNode(hasText("CRIAR ROTA") and hasClickAction()).assertIsNotEnabled()

        compose.onNodeWithText("#PV-1002").performClick()
        compose.waitForText("Farinha de trigo 25kg", substring = true)
        compose.onNodeWithContentDescription("Registrar divergência").performClick()
        // The decimal comma must be parsed, so "7,5" becomes actualQty 7.5.
        compose.onNodeWithText("Quantidade real").performTextInput("7,5")
        compose.onNodeWithText("Observações da divergência").performTextInput("Saco rasgado")
        compose.tap("Registrar divergência")
        compose.waitForText("2/2 conferidos")
        // Exactly one item across all orders may carry the divergence status.
        assertEquals(7.5, vm.state.value.orderStates.values.flatMap { it.itemStates.values }.single { it.status == "divergence" }.actualQty)

        compose.onNode(hasText("CRIAR ROTA") and hasClickAction()).assertIsEnabled().performClick()
        // Creating the route first asks for confirmation, naming the divergence count. Only Criar
        // Rota in that dialog calls onRouteCreated and puts the route into app.state.
        compose.waitForText("Carga com 1 divergência(s)")
        compose.tap("Criar Rota")
        compose.await { created }
        val route = app.state.routes.single()
        // Both orders become stops, the divergent one included, and the confirmation dialog must
        // be closed afterwards.
        assertEquals(2, route.stops.size)
        assertTrue(!compose.has("Carga com 1 divergência(s)"))
    }
}
