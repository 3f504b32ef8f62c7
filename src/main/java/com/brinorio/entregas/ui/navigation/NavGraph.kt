package com.brinorio.entregas.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.ui.login.LoginViewModel
import com.brinorio.entregas.ui.session.SessionViewModel
import com.brinorio.entregas.util.ConnectivityMonitor

@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController(),
    connectivityMonitor: ConnectivityMonitor,
    pendingEventDao: PendingEventDao
) {
    val loginViewModel = hiltViewModel<LoginViewModel>()
    // Until the first emission the user counts as logged out, so Login is the first start
    // destination.
    val isLoggedIn by loginViewModel.isLoggedIn.collectAsState(initial = false)
    val sessionVm = hiltViewModel<SessionViewModel>()
    val driverId by sessionVm.driverId.collectAsState()
    val isPaired by sessionVm.isPaired.collectAsState()
    val context = LocalContext.current
    // Recomputed when the login state changes; the effects below handle redirects once a
    // destination is shown.
    val startDestination = if (isLoggedIn) {
        Screen.Checkin.route
    } else {
        Screen.Login.route
    }
    // Observe pending event counts as Compose State (observes database changes)
    // Events are filtered by driver so each driver only sees their own data.
    val pendingCount by pendingEventDao.pendingCountFlowForDriver(driverId ?: 0).collectAsState(initial = 0)
    val failedCount by pendingEventDao.failedCountFlowForDriver(driverId ?: 0).collectAsState(initial = 0)
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    // Unpaired device: force the device setup screen
    LaunchedEffect(isPaired, currentRoute) {
        // Only an explicit false redirects, so a null pairing state leaves navigation alone, and a
        // null route means the graph has no destination yet.
        if (isPaired == false && currentRoute != null && currentRoute != Screen.DeviceSetup.route) {
            // Every entry is popped, so Back cannot return to a screen that needs pairing.
            navController.navigate(Screen.DeviceSetup.route) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }
    // Logged out: go back to login unless already on login or device setup
    LaunchedEffect(isLoggedIn, currentRoute) {
        // Device setup is excluded so this redirect never pulls the user away while the pairing
        // redirect above is holding them there.
        if (!isLoggedIn && currentRoute != null && currentRoute != Screen.Login.route && currentRoute != Screen.DeviceSetup.route) {
            // Same pattern as the setup redirect: every entry is dropped, so Login stands alone.
            navController.navigate(Screen.Login.route) { popUpTo(navController.graph.id) { inclusive = true } }
        }
    }
    NavHost(navController = navController, startDestination = startDestination) {

        // ----- Setup inicial del dispositivo -----
        composable(Screen.DeviceSetup.route) { DeviceSetupContent(navController) }

        // ----- Autenticación -----
        composable(Screen.Login.route) { LoginContent(navController) }

        // ----- Jornada -----
        composable(Screen.Checkin.route) { CheckinContent(navController, pendingCount, context) }

        // ----- Selección de viaje -----
        composable(Screen.Loads.route) { LoadsContent(navController, pendingCount) }

        // ----- Pre-carga de vehículo -----
        composable(
            route = Screen.LoadingSession.route,
            arguments = listOf(navArgument("truckLoadId") { type = NavType.IntType })
        ) { LoadingSessionContent(navController, it) }

        composable(
            route = Screen.Conference.route,
            arguments = listOf(navArgument("truckLoadId") { type = NavType.IntType })
        ) { ConferenceContent(navController, it) }

        // ----- Ruta en curso -----
        composable(Screen.Route.route) { RouteContent(navController, pendingCount, connectivityMonitor, failedCount) }
        composable(Screen.Pending.route) { PendingContent(navController) }
        composable(
            route = Screen.Delivery.route,
            arguments = listOf(navArgument("stopId") { type = NavType.IntType })
        ) { DeliveryContent(navController, it) }

        // ----- Cierre de jornada -----
        composable(Screen.FinishDay.route) { FinishDayContent(context, navController) }
        composable(Screen.Profile.route) { ProfileContent(navController) }
        composable(Screen.SwapTruck.route) { SwapTruckContent(navController) }
    }
}
