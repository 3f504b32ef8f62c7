/*
 * Compose UI tests under Robolectric for the pending sync queue screen and the profile screen. The
 * pending test writes queue rows straight into the activity's pendingEventDao, one waiting, one
 * FAILED and one POISON. It then checks that syncing, retrying and replacing a lost photo each
 * change the stops on app's side. The profile test switches app's server down and up to check the
 * route status chip and the offline fallback text. It also checks that logging out clears both the
 * stored token and app.state.tokens.
 */
package com.brinorio.entregas.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.brinorio.entregas.MainActivity
import com.brinorio.entregas.data.local.entity.PendingEventEntity
import com.brinorio.entregas.di.PrefsKeys
import com.brinorio.entregas.testing.AppRule
import com.brinorio.entregas.testing.SavedState
import com.brinorio.entregas.testing.TestCamera
import com.brinorio.entregas.testing.await
import com.brinorio.entregas.testing.has
import com.brinorio.entregas.testing.newViewModel
import com.brinorio.entregas.testing.show
import com.brinorio.entregas.testing.tap
import com.brinorio.entregas.testing.waitForText
import com.brinorio.entregas.ui.pending.PendingScreen
import com.brinorio.entregas.ui.profile.ProfileScreen
import com.brinorio.entregas.ui.profile.ProfileViewModel
import com.brinorio.entregas.ui.session.SessionViewModel
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PendingProfileTest {
    private val app = AppRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun pendingScreenSyncsRetriesAndReplacesALostPhoto() {
        app.loggedIn()
        app.checkedIn()
        // The two stops of the route built from the load. Their status and proof fields are polled
        // as the screen's actions reach them.
        val (first, second) = app.routeOfLoad().stops
        val session = compose.activity.newViewModel<SessionViewModel>()
        // Waits until the session knows driver 1, the driverId that every inserted event carries.
        compose.await { session.driverId.value == 1 }
        // 160 MB of photos waiting on the phone (a sparse file).
        File(app.app.filesDir, "delivery_photos").apply { mkdirs() }.let { dir ->
            RandomAccessFile(File(dir, "old.jpg"), "rw").use { it.setLength(160L * 1024 * 1024) }
        }
        val dao = compose.activity.pendingEventDao
        // Each event takes the next occurredAt value, so e1 is the oldest and e3 the newest. The
        // Retry ordering below relies on this.
        var time = 1_000L
        fun event(id: String, type: String, endpoint: String, status: String, error: String? = null, photos: String? = null) =
            PendingEventEntity(clientEventId = id, eventType = type, endpoint = endpoint, status = status, lastError = error,
                photoLocalPaths = photos, driverId = 1, payload = "{}", occurredAt = time++)
        runBlocking {
            // e1 waits to be sent. e2 failed with HTTP 500. e3 is POISON because its photo path
            // does not exist, so it needs a new photo.
            dao.insert(event("e1", "arrive_stop", "api/driver/stops/${first.id}/arrive", "PENDING_EVENT"))
            dao.insert(event("e2", "arrive_stop", "api/driver/stops/${second.id}/arrive", "FAILED", "HTTP 500"))
            dao.insert(event("e3", "deliver_stop", "api/driver/stops/${second.id}/deliver", "POISON",
                "Foto persistida não encontrada: /sumiu.jpg", photos = "/sumiu.jpg"))
        }
        val camera = TestCamera(compose.activity)
        val saved = SavedState()
        // camera and saved are passed to show and Keep so that later steps can hold back the
        // camera result and recreate the activity.
        compose.activity.show(camera) { saved.Keep { PendingScreen(onBack = {}) } }
        // The 160 MB matches the sparse file's length rather than its near-zero disk use, so the
        // screen measures file lengths.
        compose.waitForText("Armazenamento de fotos pendentes em 160 MB.")
        compose.waitForText("Chegada na parada")
        assertTrue(compose.has("Necessita ação manual"))

        compose.tap("Sincronizar")
        compose.await { first.status == "arrived" }
        // pendingCount reaches 0 while e2 and e3 are still listed, so it counts only events
        // waiting to be sent.
        compose.await { runBlocking { dao.pendingCount() } == 0 && !compose.has("NA FILA DE SINCRONIZAÇÃO") }

        // The older failed event (the arrival) comes first.
        compose.onAllNodes(androidx.compose.ui.test.hasText("Retry") and androidx.compose.ui.test.hasClickAction())[0].performClick()
        compose.await { second.status == "arrived" }
        // The list is read again after the sync (a spinner meanwhile): wait until the arrival has left it.
        compose.await { !compose.has("Chegada na parada") && compose.has("Repor foto") }

        // The activity is recreated while the camera app is open: the shot still replaces the photo.
        camera.holding = true
        compose.tap("Repor foto")
        saved.recreate(compose)
        camera.finish()
        // The delivery sent with the replacement photo completes the second stop with one proof
        // and removes the manual-action entry.
        compose.await { second.status == "completed" }
        assertEquals(1, second.delivery_proofs.size)
        compose.await { !compose.has("Necessita ação manual") }
    }

    @Test
    fun profileShowsTheServersStatusRefreshesKeepsDataOfflineAndLogsOut() {
        app.loggedIn()
        app.checkedIn()
        val vm = compose.activity.newViewModel<ProfileViewModel>()
        var loggedOut = false
        compose.activity.show { ProfileScreen(onBack = {}, onLogout = { vm.logout { loggedOut = true } }, viewModel = vm) }
        compose.waitForText("Carlos Souza")
        // Besides the driver's name, the profile shows the truck plate with its type and the
        // on-duty status.
        compose.waitForText("RIO1A23 (Toco)")
        compose.waitForText("EM SERVIÇO")

        // The route is changed directly on app's side, so only a refresh through Atualizar can
        // show EM ROTA.
        app.routeOfLoad().status = "in_progress"
        compose.onNodeWithContentDescription("Atualizar").performClick()
        compose.waitForText("EM ROTA")

        // With the server down, the refresh keeps the last loaded profile on screen and adds the
        // offline notice.
        app.serverDown()
        compose.onNodeWithContentDescription("Atualizar").performClick()
        compose.waitForText("Sem conexão. Mostrando dados do último carregamento.")
        assertTrue(compose.has("Carlos Souza"))

        // The server is brought back before logging out, so the logout call reaches it and
        // app.state.tokens can empty.
        app.serverUp()
        compose.tap("SAIR DA CONTA")
        compose.await { loggedOut }
        // The token must be removed from local prefs as well as from the server side.
        assertNull(app.prefs()[PrefsKeys.AUTH_TOKEN])
        assertTrue(app.state.tokens.isEmpty())
    }
}
