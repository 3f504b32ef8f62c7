/*
 * Connects CheckinScreen to the navigation graph inside the drawer scaffold, turning its callbacks
 * into route changes. When the driver is ready, it starts the location tracking service if
 * fine-location permission is granted, then opens Loads with Checkin removed from the back stack.
 * Both logout paths, from the drawer and from the screen, navigate to Login and clear everything
 * above it.
 */
package com.brinorio.entregas.ui.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.service.LocationTrackingService
import com.brinorio.entregas.ui.checkin.CheckinScreen
import com.brinorio.entregas.ui.components.DrawerScaffold
import com.brinorio.entregas.ui.permissions.PermissionHelper

@Composable
fun CheckinContent(navController: NavHostController, pendingCount: Int, context: Context) {
    DrawerScaffold(
        pendingCount = pendingCount,
        showSwapTruck = true,
        onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
        onNavigateToSwapTruck = { navController.navigate(Screen.SwapTruck.route) },
        onLoggedOut = {
            navController.navigate(Screen.Login.route) {
                // Keeps Login and pops everything above it.
                popUpTo(Screen.Login.route) { inclusive = false }
            }
        }
    ) { openDrawer ->
        CheckinScreen(
            onReady = {
                if (PermissionHelper.hasForegroundLocation(context)) {
                    // Any exception from starting the service is swallowed, so the user still
                    // moves on to Loads.
                    runCatching {
                        // The explicit intent targets LocationTrackingService, and ACTION_START
                        // tells it which command to run.
                        val intent = Intent(context, LocationTrackingService::class.java)
                        intent.action = LocationTrackingService.ACTION_START
                        // startForegroundService requires the service to promote itself with
                        // startForeground shortly after it starts; any exception thrown here is
                        // caught by the surrounding runCatching.
                        context.startForegroundService(intent)
                    }
                }
                navController.navigate(Screen.Loads.route) {
                    // Check-in is dropped from the back stack, so back from Loads skips it.
                    popUpTo(Screen.Checkin.route) { inclusive = true }
                }
            },
            onFinishDay = { navController.navigate(Screen.FinishDay.route) },
            onLogout = {
                navController.navigate(Screen.Login.route) {
                    // Uses the same popUpTo as the drawer's logout, so both paths end with Login
                    // on top of the stack.
                    popUpTo(Screen.Login.route) { inclusive = false }
                }
            },
            onMenuClick = openDrawer
        )
    }
}
