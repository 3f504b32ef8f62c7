package com.brinorio.entregas.ui.checkin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Takes RowScope so these buttons can sit directly in a top bar's actions row.
 */
@Composable
internal fun RowScope.CommandTopBarActions(
    state: State<CheckinUiState>,
    viewModel: CheckinViewModel,
    onFinishDay: () -> Unit,
    onOpenDrawer: (() -> Unit)?,
    onLogout: () -> Unit,
) {
    // Finishing the day is offered while today's check-in has no closing km yet
    val todayCheckin = state.value.todayCheckin
    if (todayCheckin != null) {
        // The outer null check keeps the button hidden when there is no check-in at all.
        if (todayCheckin.km_end == null) {
            TextButton(onFinishDay) {
                Text("Finalizar día")
            }
        }
    }
    // Without a drawer, logout is placed in the top bar
    if (onOpenDrawer == null) {
        // Keyed on viewModel and onLogout, so a new click lambda is built only when either of them
        // changes.
        val onLogoutClick = remember<() -> Unit>(viewModel, onLogout) { { viewModel.logout(onLogout) } }
        IconButton(onLogoutClick) {
            Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = "Cerrar sesión")
        }
    }
}
