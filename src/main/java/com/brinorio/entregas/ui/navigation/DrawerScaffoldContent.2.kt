package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.components.DrawerScaffold
import com.brinorio.entregas.ui.route.RouteScreen
import com.brinorio.entregas.util.ConnectivityMonitor

/** Drawer + [RouteScreen]. */
class DrawerScaffoldContent(
    private val navController: NavHostController,
    private val pendingCount: State<Int>,
    private val connectivityMonitor: ConnectivityMonitor,
    private val failedCount: State<Int>
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Reading the State here subscribes this composable, so the drawer count recomposes
        // whenever pendingCount changes.
        val count = pendingCount.value
        DrawerScaffold(
            count,
            false,
            onProfile = { navController.navigate(Screen.Profile.route) },
            onChangeTruck = {
                navController.navigate(Screen.SwapTruck.route)
            },
            onLogout = {
                navController.navigate(Screen.Login.route) {
                    // Clears every entry above the existing Login entry before pushing Login, so
                    // Back cannot reach screens from the ended session.
                    popUpTo(Screen.Login.route) { inclusive = false }
                }
            }
        ) { onOpenDrawer ->
            RouteScreen(
                onNavigateToDelivery = { stopId ->
                    navController.navigate(Screen.Delivery.createRoute(stopId))
                },
                onCheckinComplete = {
                    navController.navigate(Screen.Checkin.route) {
                        // Same popUpTo as logout: Checkin lands right above Login, dropping Route
                        // and anything pushed over it.
                        popUpTo(Screen.Login.route) { inclusive = false }
                    }
                },
                onFinishDay = { navController.navigate(Screen.FinishDay.route) },
                onNavigateToPending = { navController.navigate(Screen.Pending.route) },
                connectivityMonitor = connectivityMonitor,
                pendingCount = pendingCount.value,
                failedCount = failedCount.value,
                onOpenDrawer = onOpenDrawer
            )
        }
    }
}
