/*
 * Hosts the app's Compose UI, reading an "open_pending" intent flag, building the navigation graph
 * with the injected connectivity monitor and pending-event DAO, and drawing an update dialog over
 * it. Each ON_START lifecycle event launches a version check through AppVersionRepository, whose
 * result lands in Compose state that the closing when block turns into a dialog. Dismissing an
 * optional update sets a session flag, so later checks hide optional results while mandatory ones
 * still appear.
 */
package com.brinorio.entregas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.rememberNavController
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.repository.AppVersionRepository
import com.brinorio.entregas.data.repository.UpdateStatus
import com.brinorio.entregas.ui.components.UpdateAvailableDialog
import com.brinorio.entregas.ui.navigation.NavGraph
import com.brinorio.entregas.ui.navigation.Screen
import com.brinorio.entregas.ui.theme.BrinorioTheme
import com.brinorio.entregas.util.ConnectivityMonitor
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Hilt sets these fields during super.onCreate, so they are ready before setContent reads
     * them.
     */
    @Inject
    lateinit var pendingEventDao: PendingEventDao

    @Inject
    lateinit var connectivityMonitor: ConnectivityMonitor

    @Inject
    lateinit var appVersionRepository: AppVersionRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The extra defaults to false when it is absent, and the elvis operator covers a null
        // intent.
        val openPendingFromIntent = intent?.getBooleanExtra("open_pending", false) ?: false
        setContent { BrinorioTheme {
            val navController = rememberNavController()

            // Navega a pendientes si el intent lo pide
            LaunchedEffect(openPendingFromIntent) {
                // Keyed on a value fixed for this onCreate, so the effect runs once per
                // composition, and again after activity recreation.
                if (openPendingFromIntent) {
                    // The graph starts on login until the stored session has been read, and rebuilds
                    // then: the pending screen opens once it stands on the logged-in start.
                    navController.currentBackStackEntryFlow.first { it.destination.route == Screen.Checkin.route }
                    navController.navigate(Screen.Pending.route)
                }
            }

            // Verificación de actualización de app
            var updateStatus by remember { mutableStateOf<UpdateStatus>(UpdateStatus.Unknown) }
            // Para update opcional: guardar cuando el usuario lo dismiss para no volver a mostrar
            var dismissedForSession by remember { mutableStateOf(false) }
            // Coroutines launched here are cancelled when the composition leaves, which stops a
            // pending check from writing stale state.
            val coroutineScope = rememberCoroutineScope()
            val lifecycleOwner = LocalLifecycleOwner.current

            // Adding the observer to an already started lifecycle replays ON_START, so the first
            // check runs at once; onDispose unregisters it so the composable is not held after
            // disposal.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        coroutineScope.launch {
                            val result = appVersionRepository.check()
                            // Si el usuario ya dismissed un update opcional en esta sesión, no mostrar de nuevo
                            updateStatus = if (result is UpdateStatus.MandatoryUpdate || result !is UpdateStatus.OptionalUpdate || !dismissedForSession) {
                                result
                            } else {
                                // Unknown falls to the else branch of the when below, so no dialog
                                // is drawn.
                                UpdateStatus.Unknown
                            }
                        }
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }

            NavGraph(
                navController = navController,
                connectivityMonitor = connectivityMonitor,
                pendingEventDao = pendingEventDao,
            )

            // Diálogo — montado por encima del NavGraph
            when (val s = updateStatus) {
                is UpdateStatus.MandatoryUpdate -> {
                    // The empty onDismiss leaves updateStatus unchanged, so the dialog stays until
                    // a later check returns another status.
                    UpdateAvailableDialog(
                        status = s,
                        onDismiss = { /* obligatorio — no hay cierre posible */ },
                    )
                }
                is UpdateStatus.OptionalUpdate -> {
                    // Setting the flag before clearing the status makes the next ON_START check
                    // drop optional results.
                    UpdateAvailableDialog(
                        status = s,
                        onDismiss = {
                            dismissedForSession = true
                            updateStatus = UpdateStatus.Unknown
                        },
                    )
                }
                else -> Unit
            }
        } }
    }
}
