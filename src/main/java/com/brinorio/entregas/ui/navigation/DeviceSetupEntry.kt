/*
 * Shows the device pairing screen and moves to login once pairing reports success.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.devicesetup.DeviceSetupScreen

@Composable
internal fun DeviceSetupContent(navController: NavHostController) {
    // The lambda is remembered per controller, so recompositions hand the screen the same
    // instance.
    val toLogin = remember(navController) {
        {
            navController.navigate(Screen.Login.route) {
                // Removing the setup entry itself means Back from login cannot return to pairing.
                popUpTo(Screen.DeviceSetup.route) { inclusive = true }
            }
        }
    }
    DeviceSetupScreen(
        onPaired = toLogin
    )
}
