/*
 * Runs the app as a user would under Robolectric: AppRule supplies the application and the stub
 * server's state, the compose rule finds nodes in whatever activity is launched, and each test
 * launches MainActivity, then taps and types through screens by their visible texts. Outcomes are
 * checked on screen while the flow runs and in app.state and Robolectric shadows once it ends.
 * camera() plays the external camera app's part by answering the TakePicture request the activity
 * recorded.
 */
package com.brinorio.entregas

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.JPEG
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.has
import com.brinorio.entregas.testing.tap
import com.brinorio.entregas.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app as Android starts it: BrinorioApp, then MainActivity with its NavGraph. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()

    /**
     * AppRule is the outer rule, so its setup runs before the compose rule's and its teardown
     * after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private lateinit var activity: MainActivity
    /**
     * Nullable so close() also works for a test that never launches.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * The default intent carries no extras; tests that need one, such as open_pending, build their
     * own.
     */
    private fun launch(intent: Intent = Intent(app.app, MainActivity::class.java)) {
        // The captured activity is what shadowOf, contentResolver and the back-press calls below
        // use.
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
    }

    /** A scenario left open keeps its activity registered into the next test's Compose lookups. */
    @After
    fun close() {
        scenario?.close()
    }

    /** The camera app: writes a small JPEG where the TakePicture request asked, answers OK and waits for [shown]. */
    private fun camera(label: String, shown: String = "$label ✓") {
        compose.tap(label)
        // Robolectric records the start instead of opening another app; this takes the next
        // recorded request, so each camera call must follow exactly one tap that starts one.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION")
        val uri = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The bytes are written before the result is delivered, so the app finds a file when it
        // handles RESULT_OK.
        activity.contentResolver.openOutputStream(uri)!!.use { it.write(JPEG) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        // With the default, "Foto frontal" waits for "Foto frontal ✓".
        compose.waitForText(shown)
    }

    @Test
    fun freshInstallOpensOnDeviceSetupAndAfterPairingAndLoginLandsOnCheckin() {
        // No loggedIn() or pairing beforehand, so the app must start on device setup.
        launch()
        compose.waitForText("CONFIGURAR APARELHO")
        compose.onNodeWithText("CÓDIGO DE PAREAMENTO").performTextInput("PAR1RIO")
        compose.tap("VINCULAR")
        compose.waitForText("E-mail")
        compose.onNodeWithText("E-mail").performTextInput("carlos@brinorio.com")
        compose.onNodeWithText("Senha").performTextInput("senha123")
        compose.tap("ENTRAR")
        compose.waitForText("FAZER CHECKIN")
        // The plate shown comes from the pairing done above.
        compose.waitForText("Caminhão do aparelho: RIO1A23")
    }

    @Test
    fun aDriversWholeDayRunsThroughTheScreens() {
        // With a session already stored, launch skips pairing and login.
        app.loggedIn()
        launch()
        // Check-in
        compose.waitForText("FAZER CHECKIN")
        compose.onNodeWithText("KM inicial").performTextInput("1000")
        camera("Foto frontal")
        camera("Foto traseira")
        compose.tap("FAZER CHECKIN")
        // Loads → loading session
        compose.waitForText("MINHAS CARGAS")
        compose.await { compose.has("INICIAR CARREGAMENTO") }
        // The text can appear on more than one clickable node; the first one is taken.
        compose.onAllNodes(hasText("INICIAR CARREGAMENTO") and hasClickAction())[0].performClick()
        compose.waitForText("CLASSIFICAÇÃO: PALETIZADA")
        compose.tap("INICIAR CARREGAMENTO")
        compose.waitForText("ADICIONAR OPERADOR")
        compose.tap("ADICIONAR OPERADOR")
        compose.tap("Adicionar")
        compose.waitForText("OPERADORES NA SESSÃO (1)")
        compose.tap("FINALIZAR CARREGAMENTO")
        // Conference → route
        compose.waitForText("Aprovar tudo")
        compose.tap("Aprovar tudo")
        // substring match, since the order number is part of a longer label.
        compose.onNodeWithText("#PV-1002", substring = true).performClick()
        compose.waitForText("Aprovar tudo")
        compose.tap("Aprovar tudo")
        compose.tap("CRIAR ROTA")
        compose.tap("Criar Rota")
        compose.waitForText("INICIAR ROTA")
        compose.tap("INICIAR ROTA")
        // Waits on server state, not the screen, before the stops are opened.
        compose.await { app.state.routes.single().status == "in_progress" }
        // A delivery, and a stop not delivered
        compose.onNode(hasText("Mercado Bom Preço", substring = true) and hasClickAction()).performClick()
        compose.tap("CHEGUEI NO CLIENTE")
        compose.waitForText("TIRAR FOTO")
        camera("TIRAR FOTO", "FOTOS DA ENTREGA (1)")
        compose.tap("CONFIRMAR ENTREGA")
        // Both texts together mean the route screen is back with the second stop listed.
        compose.await { compose.has("Padaria Estrela", substring = true) && compose.has("ROTA") }
        compose.onNode(hasText("Padaria Estrela", substring = true) and hasClickAction()).performClick()
        compose.tap("CHEGUEI NO CLIENTE")
        compose.waitForText("NÃO FOI POSSÍVEL ENTREGAR")
        compose.tap("NÃO FOI POSSÍVEL ENTREGAR")
        compose.tap("Cliente ausente")
        compose.tap("MARCAR NÃO ENTREGUE")
        // Back at the center
        compose.waitForText("Voltar ao pátio")
        compose.tap("Voltar ao pátio")
        compose.waitForText("CHEGUEI NO CD — FINALIZAR ROTA")
        compose.tap("CHEGUEI NO CD — FINALIZAR ROTA")
        compose.tap("Confirmar")
        // Check-in screen again: finish the day
        compose.waitForText("CONTINUAR")
        compose.tap("Finalizar día")
        compose.waitForText("RESUMO DO DIA")
        compose.onNodeWithText("KM final").performTextInput("1200")
        camera("Foto frontal")
        camera("Foto traseira")
        compose.tap("FINALIZAR DIA")
        compose.waitForText("FAZER CHECKIN")
        // Check-in is all that is left on the stack: Back leaves the app.
        activity.onBackPressedDispatcher.onBackPressed()
        // isFinishing proves nothing was left below check-in on the back stack.
        assertTrue(activity.isFinishing)

        val route = app.state.routes.single()
        assertEquals("completed", route.status)
        // Sorted by sequence so the first stop is the delivered one and the second the one marked
        // not delivered.
        assertEquals(listOf("completed", "not_delivered"), route.stops.sortedBy { it.sequence }.map { it.status })
        assertEquals("fim_do_dia", app.state.checkins.single().ended_reason)
        // The last service start recorded must be the stop action for location tracking.
        assertEquals(LocationTrackingStop, shadowOf(app.app).nextStartedService?.action)
    }

    @Test
    fun intentWithOpenPendingOpensThePendingScreen() {
        app.loggedIn()
        launch(Intent(app.app, MainActivity::class.java).putExtra("open_pending", true))
        compose.waitForText("PENDÊNCIAS")
    }

    @Test
    fun afterAnUnauthorizedAnswerTheAppReturnsToLogin() {
        app.loggedIn()
        // Clearing the server's tokens makes the stored token get an unauthorized answer.
        app.checkedIn()
        app.state.tokens.clear()
        launch()
        compose.waitForText("ACESSO DO MOTORISTA")
        assertTrue(compose.has("Senha"))
        // Login is all that is on the stack: Back leaves the app.
        compose.waitForIdle()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun optionalUpdateDialogShowsOverTheStartAndCanBeDismissed() {
        // 40 is above the installed build, as the dialog appearing shows; with no minimum set the
        // update is optional.
        app.state.appVersion.addProperty("latest_version_code", 40)
        launch()
        compose.waitForText("Nova versão disponível")
        compose.tap("AGORA NÃO")
        compose.await { !compose.has("Nova versão disponível") }
        assertTrue(compose.has("CONFIGURAR APARELHO"))
    }

    @Test
    fun mandatoryUpdateDialogCannotBeDismissed() {
        app.state.appVersion.addProperty("latest_version_code", 40)
        // A minimum of 39 above the installed build makes the update mandatory.
        app.state.appVersion.addProperty("minimum_version_code", 39)
        launch()
        compose.waitForText("Atualização obrigatória")
        assertTrue(!compose.has("AGORA NÃO"))
        // Back is pressed and the dialog must still be there afterwards.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertTrue(compose.has("Atualização obrigatória"))
    }

    private companion object {
        const val LocationTrackingStop = "ACTION_STOP"
    }
}
