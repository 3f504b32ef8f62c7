package com.brinorio.entregas.ui.components

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinorio.entregas.ui.session.SessionViewModel
import kotlinx.coroutines.launch

/**
 * Envuelve la pantalla con un [ModalNavigationDrawer].
 *
 * - El drawer está cerrado por defecto.
 * - Se abre vía [openDrawer], que se pasa al contenido.
 *
 * @param pendingCount Número de eventos pendientes de sincronizar que se muestra en el drawer.
 * @param showSwapTruck Si true, muestra la opción de cambio de camión (solo con check-in activo).
 * @param onNavigateToProfile  Callback al seleccionar la opción de perfil.
 * @param onNavigateToSwapTruck Callback al seleccionar la opción de cambio de camión.
 * @param onLoggedOut Callback al completar el logout.
 * @param sessionViewModel ViewModel para obtener datos de sesión (camión actual, check-in).
 */
@Composable
fun DrawerScaffold(
    pendingCount: Int,
    showSwapTruck: Boolean,
    onNavigateToProfile: () -> Unit,
    onNavigateToSwapTruck: () -> Unit,
    onLoggedOut: () -> Unit,
    sessionViewModel: SessionViewModel = hiltViewModel(),
    content: @Composable (openDrawer: () -> Unit) -> Unit
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val truckPlate by sessionViewModel.currentTruckPlate.collectAsState()
    val checkinId by sessionViewModel.currentCheckinId.collectAsState()

    // Cerrar automáticamente el drawer si ya no hay check-in activo
    LaunchedEffect(checkinId) {
        // The effect restarts only when checkinId changes, so losing the check-in closes an open
        // drawer once. A null check-in also hides the swap-truck entry below.
        if (checkinId == null && drawerState.isOpen) {
            drawerState.close()
        }
    }

    // Each drawer action launches the close animation and calls its callback right away, without
    // waiting for the drawer to finish closing. Logout hands onLoggedOut on to
    // sessionViewModel.logout.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            AppDrawer(
                userName = null,
                truckPlate = truckPlate,
                pendingCount = pendingCount,
                showSwapTruck = showSwapTruck && checkinId != null,
                onProfileClick = {
                    scope.launch { drawerState.close() }
                    onNavigateToProfile()
                },
                onSwapTruckClick = {
                    scope.launch { drawerState.close() }
                    onNavigateToSwapTruck()
                },
                onLogoutConfirmed = {
                    scope.launch { drawerState.close() }
                    sessionViewModel.logout(onLoggedOut)
                }
            )
        }
    ) {
        // open() suspends while the drawer animates, so it runs in the composition's scope. This
        // lets content call openDrawer from plain click handlers.
        val openDrawer: () -> Unit = { scope.launch { drawerState.open() } }
        content(openDrawer)
    }
}
