package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.components.DrawerScaffold

/** Destination content for the loads screen, wrapped in the drawer scaffold. */
internal class DrawerScaffoldContent(
    private val navController: NavHostController,
    private val pendingCount: State<Int>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val onProfile = remember(navController) {
            { navController.navigate(Screen.Profile.route) }
        }
        val onSwapTruck = remember(navController) {
            { navController.navigate(Screen.SwapTruck.route) }
        }
        val onLogin = remember(navController) {
            {
                navController.navigate(Screen.Login.route) {
                    // Drops every entry above the existing Login entry before navigating, so no
                    // screen past login stays reachable with Back.
                    popUpTo(Screen.Login.route) { inclusive = false }
                }
            }
        }
        DrawerScaffold(
            pendingCount = pendingCount.value,
            showDrawer = true,
            onProfile = onProfile,
            onSwapTruck = onSwapTruck,
            onLogin = onLogin,
            content = LoadsScreenContent(navController),
        )
    }
}
