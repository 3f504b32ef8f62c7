package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.delivery.DeliveryScreen

internal class DeliveryEntry(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle draws nothing. An absent key inside an existing bundle yields
        // 0, not null.
        val stopId = backStackEntry.arguments?.getInt("stopId") ?: return

        val onBack = remember(navController) {
            { navController.popBackStack(); Unit }
        }
        // Performs the same pop as onBack but is kept as a separate callback for DeliveryScreen.
        val onPop = remember(navController) {
            { navController.popBackStack(); Unit }
        }
        DeliveryScreen(
            stopId = stopId,
            onBack = onBack,
            onPop = onPop,
        )
    }
}
