/*
 * Shows the load conference screen for the truckLoadId taken from the back stack entry, and maps
 * its callbacks to navigation: a created route opens the route screen, and back returns to the
 * loads list.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.conference.ConferenceScreen

/** Conferência da carga — sem drawer. */
@Composable
fun ConferenceContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // Without an arguments bundle, nothing is drawn.
    backStackEntry.arguments?.let { args ->
        val truckLoadId = args.getInt("truckLoadId")
        ConferenceScreen(
            truckLoadId = truckLoadId,
            onRouteCreated = {
                navController.navigate(Screen.Route.route) {
                    // Removes Loads and everything above it, this screen included, so going back
                    // from Route skips the conference.
                    popUpTo(Screen.Loads.route) { inclusive = true }
                }
            },
            onBack = {
                navController.popBackStack(Screen.Loads.route, inclusive = false)
            }
        )
    }
}
