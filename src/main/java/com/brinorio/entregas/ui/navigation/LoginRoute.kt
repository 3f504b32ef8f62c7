/*
 * Shows the login screen and, after a successful login, opens check-in in its place.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.login.LoginScreen

@Composable
fun LoginContent(navController: NavHostController) {
    LoginScreen(
        onLoginSuccess = {
            navController.navigate(Screen.Checkin.route) {
                // Inclusive drops the Login entry itself, so Back from check-in leaves it behind.
                popUpTo(Screen.Login.route) { inclusive = true }
            }
        }
    )
}
