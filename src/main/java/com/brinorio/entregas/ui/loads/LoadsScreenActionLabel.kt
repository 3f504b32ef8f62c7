/*
 * Draws the icon and uppercase text of the loads screen's main action and picks the wording from
 * the current LoadsUiState. Its invoke is an extension on RowScope, so it can only be called
 * inside a Row or another RowScope content lambda.
 */
package com.brinorio.entregas.ui.loads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.BarlowCondensed

internal class LoadsScreenActionLabel(
    private val state: State<LoadsUiState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            imageVector = Icons.Default.LocalShipping,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Reading state.value during composition makes this text recompose when the state changes.
        // When hasPendingPreviousDay is true it shows FINALIZAR DIA ANTERIOR; otherwise it shows
        // FAZER CHECKIN.
        Text(
            text = (if (state.value.hasPendingPreviousDay) "Finalizar dia anterior" else "Fazer Checkin").uppercase(),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = BarlowCondensed,
            letterSpacing = 0.5.sp,
        )
    }
}
