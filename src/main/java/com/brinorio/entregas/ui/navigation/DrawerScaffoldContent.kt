/*
 * Supplies the drawer-wrapped content for the loads and route destinations and turns each screen
 * callback into a NavHostController navigation. Both functions give DrawerScaffold the same
 * profile, swap-truck and logout navigations. They differ in whether the swap-truck entry is shown
 * and in the inner screen, which each builds from the open-drawer callback the scaffold passes
 * down.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.components.DrawerScaffold
import com.brinorio.entregas.ui.route.RouteScreen
import com.brinorio.entregas.util.ConnectivityMonitor

/** Destination content for the loads screen, wrapped in the drawer scaffold. */
@Composable
internal fun LoadsContent(navController: NavHostController, pendingCount: Int) {
    // Remembered per navController, so DrawerScaffold gets the same lambda instances across
    // recompositions; a new controller rebuilds them.
    val onProfile = remember(navController) {
        { navController.navigate(Screen.Profile.route) }
    }
    val onSwapTruck = remember(navController) {
        { navController.navigate(Screen.SwapTruck.route) }
    }
    val onLogin = remember(navController) {
        {
            // popUpTo with inclusive false removes every entry above an existing Login entry and
            // keeps that entry, then pushes a fresh Login on top.
            navController.navigate(Screen.Login.route) {
                popUpTo(Screen.Login.route) { inclusive = false }
            }
        }
    }
    DrawerScaffold(
        pendingCount = pendingCount,
        showSwapTruck = true,
        onNavigateToProfile = onProfile,
        onNavigateToSwapTruck = onSwapTruck,
        onLoggedOut = onLogin,
        content = { openDrawer -> LoadsScreenContent(navController, openDrawer) },
    )
}

/** Drawer + [RouteScreen]. */
@Composable
fun RouteContent(
    navController: NavHostController,
    pendingCount: Int,
    connectivityMonitor: ConnectivityMonitor,
    failedCount: Int,
) {
    // The positional arguments are pendingCount and showSwapTruck, so the swap-truck item is
    // hidden here; these lambdas are not remembered and are recreated on each recomposition.
    DrawerScaffold(
        pendingCount,
        false,
        onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
        onNavigateToSwapTruck = {
            navController.navigate(Screen.SwapTruck.route)
        },
        onLoggedOut = {
            navController.navigate(Screen.Login.route) {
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
                    // Check-in clears the stack back to Login the same way logout does, so back
                    // from check-in does not return to the route.
                    popUpTo(Screen.Login.route) { inclusive = false }
                }
            },
            onFinishDay = { navController.navigate(Screen.FinishDay.route) },
            onNavigateToPending = { navController.navigate(Screen.Pending.route) },
            connectivityMonitor = connectivityMonitor,
            pendingCount = pendingCount,
            failedCount = failedCount,
            onOpenDrawer = onOpenDrawer
        )
    }
}
