/*
 * Covers device pairing, driver login and the side drawer, each shown alone in MainActivity
 * against the stub server. Pairing and login tests step through the empty, refused and accepted
 * inputs in turn. After each accepted input they read back what the app stored in the DataStore
 * and what the server recorded. The drawer test changes the stored session while the drawer is on
 * screen and checks the drawer follows it. It then checks that logging out asks for confirmation,
 * removes the token and keeps the pairing.
 */
package com.brinorio.entregas.ui

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.di.getDataStore
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.has
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.components.DrawerScaffold
import com.brinorio.entregas.ui.devicesetup.DeviceSetupScreen
import com.brinorio.entregas.ui.login.LoginScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceLoginDrawerTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun pairsTheDeviceWithAValidCodeOnly() {
        var paired = false
        compose.activity.show { DeviceSetupScreen(onPaired = { paired = true }) }
        // With an empty code, the form refuses the pairing before anything is sent.
        compose.onNodeWithText("VINCULAR").performClick()
        compose.waitForText("Digite o código de pareamento.")

        compose.onNodeWithText("CÓDIGO DE PAREAMENTO").performTextInput("NAOEXISTE")
        compose.onNodeWithText("VINCULAR").performClick()
        compose.waitForText("Código inválido ou já utilizado", substring = true)
        assertFalse(paired)

        // The lowercase entry is accepted for the code the server stores in upper case.
        compose.onNodeWithText("CÓDIGO DE PAREAMENTO").performTextReplacement("par1rio")
        compose.onNodeWithText("VINCULAR").performClick()
        compose.await { paired }
        assertNotNull(app.prefs()[PrefsKeys.DEVICE_UUID])
        // The plate of the truck bound to that code.
        assertEquals("RIO1A23", app.prefs()[PrefsKeys.BOUND_TRUCK_PLATE])
        // The code is spent: the server refuses it a second time.
        assertTrue(app.state.pairingCodes.first { it.code == "PAR1RIO" }.used)
    }

    @Test
    fun logsInWithTheRightPasswordAndStoresTheSession() {
        var loggedIn = false
        compose.activity.show { LoginScreen(onLoginSuccess = { loggedIn = true }) }
        // A password with no e-mail is refused first.
        compose.onNodeWithText("Senha").performTextInput("senha123")
        clickEnter()
        compose.waitForText("Informe e-mail e senha.")

        compose.onNodeWithText("E-mail").performTextInput("carlos@brinorio.com")
        compose.onNodeWithText("Senha").performTextReplacement("errada")
        clickEnter()
        compose.waitForText("E-mail ou senha incorretos.")
        assertFalse(loggedIn)

        compose.onNodeWithText("Senha").performTextReplacement("senha123")
        clickEnter()
        compose.await { loggedIn }
        val prefs = app.prefs()
        assertNotNull(prefs[PrefsKeys.AUTH_TOKEN])
        assertEquals("Carlos Souza", prefs[PrefsKeys.USER_NAME])
        // The driver id is stored as the string "1".
        assertEquals("1", prefs[PrefsKeys.DRIVER_ID])
        assertEquals("carlos@brinorio.com", prefs[PrefsKeys.SAVED_EMAIL])
    }

    /**
     * Takes the first clickable node with this text, because the text can also appear on a node
     * that is not clickable.
     */
    private fun clickEnter() = compose.onAllNodes(androidx.compose.ui.test.hasClickAction() and androidx.compose.ui.test.hasText("ENTRAR"))[0].performClick()

    @Test
    fun drawerShowsPlateAndPendingCountOffersSwapOnlyWithCheckinAndLogsOutAfterConfirming() {
        app.loggedIn()
        app.checkedIn()
        var loggedOut = false
        compose.activity.show {
            DrawerScaffold(
                pendingCount = 2, showSwapTruck = true, onNavigateToProfile = {}, onNavigateToSwapTruck = {},
                onLoggedOut = { loggedOut = true },
            ) { openDrawer -> Button(onClick = openDrawer) { Text("abrir menu") } }
        }
        compose.await { compose.has("abrir menu") }
        compose.onNodeWithText("abrir menu").performClick()
        compose.waitForText("CAMINHÃO RIO1A23")
        compose.onNodeWithText("Trocar Caminhão").assertExists()
        // The pendingCount passed in, 2, shows as a number in the drawer.
        compose.onNodeWithText("2").assertExists()

        // Without a current check-in the swap-truck entry goes away.
        runBlocking { app.app.getDataStore().edit { it.remove(PrefsKeys.CURRENT_CHECKIN_ID) } }
        compose.await { !compose.has("Trocar Caminhão") }
        compose.onNodeWithText("abrir menu").performClick()
        compose.waitForText("Sair da Conta")
        compose.onNodeWithText("Sair da Conta").performClick()
        compose.waitForText("Sair da conta?")
        // Tapping the entry only opens the confirmation; logout waits for its button.
        assertFalse(loggedOut)
        compose.onNodeWithText("Sair").performClick()
        compose.await { loggedOut }
        assertNull(app.prefs()[PrefsKeys.AUTH_TOKEN])
        // Logging out drops the token but keeps the device's pairing.
        assertNotNull(app.prefs()[PrefsKeys.DEVICE_UUID])
    }
}
