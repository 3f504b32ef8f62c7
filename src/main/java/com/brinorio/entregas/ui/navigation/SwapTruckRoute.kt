/*
 * Shows the truck-swap screen; a successful swap opens check-in, and back pops this screen.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.swap.SwapTruckScreen

@Composable
fun SwapTruckContent(navController: NavHostController) {
    SwapTruckScreen(
        onSwapSuccess = {
            navController.navigate(Screen.Checkin.route) {
                // Clears every entry above Login but keeps Login, so Back from check-in lands
                // there.
                popUpTo(Screen.Login.route) { inclusive = false }
            }
        },
        onBackClick = {
            navController.popBackStack()
        }
    )
}
