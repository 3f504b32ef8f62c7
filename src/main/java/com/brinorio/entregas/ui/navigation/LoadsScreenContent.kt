/*
 * Builds the loads screen's navigation callbacks, each remembered per navController, and passes
 * them with the drawer opener to LoadsScreen.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.loads.LoadsScreen

/** Drawer content for the loads destination: shows the loads screen. */
@Composable
internal fun LoadsScreenContent(navController: NavHostController, openDrawer: () -> Unit) {
    val onRouteCreated = remember(navController) {
        {
            // inclusive true removes Loads itself, so back from the route screen cannot return to
            // the loads list; onActiveRoute below navigates the same way.
            navController.navigate(Screen.Route.route) {
                popUpTo(Screen.Loads.route) { inclusive = true }
            }
        }
    }
    val onActiveRoute = remember(navController) {
        {
            navController.navigate(Screen.Route.route) {
                popUpTo(Screen.Loads.route) { inclusive = true }
            }
        }
    }
    val onCheckin = remember(navController) {
        {
            // Pops everything above the existing Login entry before pushing check-in.
            navController.navigate(Screen.Checkin.route) {
                popUpTo(Screen.Login.route) { inclusive = false }
            }
        }
    }
    val onFinishDay = remember(navController) {
        { navController.navigate(Screen.FinishDay.route) }
    }
    // Loading session and conference are pushed on top of loads without popping, so back returns
    // here; each takes the chosen truckLoadId to build its route.
    val onLoadingSession = remember(navController) {
        { truckLoadId: Int ->
            navController.navigate(Screen.LoadingSession.createRoute(truckLoadId))
        }
    }
    val onConference = remember(navController) {
        { truckLoadId: Int ->
            navController.navigate(Screen.Conference.createRoute(truckLoadId))
        }
    }
    LoadsScreen(
        onRouteCreated = onRouteCreated,
        onActiveRoute = onActiveRoute,
        onNeedsCheckin = onCheckin,
        onFinishDay = onFinishDay,
        onStartLoading = onLoadingSession,
        onStartConference = onConference,
        onOpenDrawer = openDrawer,
    )
}
