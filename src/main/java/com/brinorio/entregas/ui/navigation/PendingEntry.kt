/*
 * Hosts the pending screen with one callback that pops the back stack, returning to whichever
 * destination opened it.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.pending.PendingScreen

@Composable
internal fun PendingContent(navController: NavHostController) {
    // The lambda is remembered per controller, so recompositions pass the same instance.
    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    PendingScreen(
        onBack = onBack
    )
}
