package com.brinorio.entregas.ui.navigation

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brinorio.entregas.service.LocationTrackingService
import com.brinorio.entregas.ui.finishday.FinishDayScreen

@Composable
internal fun FinishDayContent(context: Context, navController: NavHostController) {
    val onFinish = remember(context, navController) {
        {
            // 1. Para o serviço de rastreamento
            val stopIntent = Intent(context, LocationTrackingService::class.java).apply {
                // Sent through startService so the running service receives this action in
                // onStartCommand rather than being stopped from outside.
                action = LocationTrackingService.ACTION_STOP
            }
            context.startService(stopIntent)

            // 2. Navega para o check-in, que fica sozinho no stack
            navController.navigate(Screen.Checkin.route) {
                // Login is not on the stack once logged in: every entry is popped, so Back from
                // check-in returns to none of the day's screens.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    }
    val onBack = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    FinishDayScreen(
        onFinish = onFinish,
        onBack = onBack
    )
}
