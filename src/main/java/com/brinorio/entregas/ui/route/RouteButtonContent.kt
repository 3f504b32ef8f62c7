/*
 * Draws the inside of a route action button, choosing a loading spinner or an icon with a label
 * from the actionLoading flag of the shared RouteUiState. As a RowScope extension, its icon,
 * spacer and text sit side by side in the caller's Button row. Reading state.value here makes this
 * content recompose whenever the state changes.
 */
package com.brinorio.entregas.ui.route

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.BarlowCondensed

@Composable
fun RowScope.RouteButtonContent(state: State<RouteUiState>) {
    // Reading the value once keeps the branch choice and its contents on one snapshot of the
    // state.
    val uiState = state.value
    if (uiState.actionLoading) {
        // The spinner takes its color from the theme's onPrimary, while the idle icon and text use
        // fixed white, so the two states follow different color sources.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        Icon(
            imageVector = Icons.Filled.Flag,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "CHEGUEI NO CD — FINALIZAR ROTA",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = BarlowCondensed,
            letterSpacing = 0.5.sp,
        )
    }
}
