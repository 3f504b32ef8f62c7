/*
 * Shows the delivery screen for one stop. It reads the integer stop argument from the back-stack
 * entry and passes two callbacks to DeliveryScreen. Both callbacks simply pop the back stack.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.delivery.DeliveryScreen

@Composable
internal fun DeliveryContent(navController: NavHostController, backStackEntry: NavBackStackEntry) {
    // If the bundle is null, nothing is drawn. A bundle that exists but lacks the key yields 0
    // instead.
    val stopId = backStackEntry.arguments?.getInt("stopId") ?: return

    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    val onDelivered = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    DeliveryScreen(
        stopId = stopId,
        onBack = onBack,
        onDelivered = onDelivered,
    )
}
