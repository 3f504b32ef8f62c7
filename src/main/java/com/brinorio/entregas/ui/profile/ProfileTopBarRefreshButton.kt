package com.brinorio.entregas.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Top bar action: an icon button whose click calls refresh on the view model. The click handler is
 * remembered per view model instance.
 */
@Composable
internal fun ProfileTopBarRefreshButton(viewModel: ProfileViewModel) {
    val onClick = remember(viewModel) { { viewModel.refresh() } }
    IconButton(onClick = onClick) {
        Icon(Icons.Default.Refresh, contentDescription = "Atualizar", tint = Color.White)
    }
}
