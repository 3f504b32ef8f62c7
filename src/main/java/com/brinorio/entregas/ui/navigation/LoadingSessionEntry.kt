/*
 * Renders the loading session for the truck load named in the back-stack entry's arguments and
 * wires its back and conference navigation.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.loading.LoadingSessionScreen

/** Destination content for a truck load's loading session; shows nothing without arguments. */
@Composable
internal fun LoadingSessionContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    val args = backStackEntry.arguments ?: return
    // Bundle.getInt yields 0 when the key is absent.
    val truckLoadId = args.getInt("truckLoadId")
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onConference = remember(navController, truckLoadId) {
        {
            // Keeps Loads but drops the loading session and anything above it, so backing out of
            // the conference returns to loads; keyed on truckLoadId so the captured id stays
            // current.
            navController.navigate(Screen.Conference.createRoute(truckLoadId)) {
                popUpTo(Screen.Loads.route) { inclusive = false }
            }
        }
    }
    LoadingSessionScreen(
        truckLoadId = truckLoadId,
        onBack = onBack,
        onConference = onConference,
    )
}
