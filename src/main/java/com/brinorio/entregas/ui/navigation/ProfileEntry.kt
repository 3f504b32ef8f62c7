/*
 * Hosts the profile screen. A single Hilt view model is shared by the screen and the logout
 * callback, so logout acts on the instance the screen displays, then navigates to login.
 */
package com.brinorio.entregas.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.ui.profile.ProfileScreen
import com.brinorio.entregas.ui.profile.ProfileViewModel

@Composable
internal fun ProfileContent(navController: NavHostController) {
    val profileVm: ProfileViewModel = hiltViewModel()

    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    val onLogout = remember(profileVm, navController) {
        { logoutAndGoToLogin(profileVm, navController) }
    }
    ProfileScreen(
        onBack = onBack,
        onLogout = onLogout,
        viewModel = profileVm
    )
}

private fun logoutAndGoToLogin(profileVm: ProfileViewModel, navController: NavHostController) {
    // Navigation runs only when logout invokes the lambda it is given.
    profileVm.logout {
        navController.navigate(Screen.Login.route) {
            // With inclusive false, entries above login are popped but login itself stays. If
            // login is not on the stack, the pop does nothing and login is simply pushed.
            popUpTo(Screen.Login.route) { inclusive = false }
        }
    }
}
