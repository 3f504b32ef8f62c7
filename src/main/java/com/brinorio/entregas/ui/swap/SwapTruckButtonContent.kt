/*
 * Draws the inside of the swap-truck button: a small white spinner while loading, otherwise an
 * icon, gap and bold label. It is invoked with the caller's RowScope, so the enclosing row belongs
 * to the caller. Because state.value is read inside the composable, the content recomposes
 * whenever the loading flag changes.
 */
package com.brinorio.entregas.ui.swap

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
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

internal class SwapTruckButtonContent(
    private val state: State<SwapTruckUiState>
) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // Only isLoading is read here; while it is true, the icon and label are not drawn at all.
        if (state.value.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            // The icon is decorative (null description), so accessibility relies on the label text
            // beside it.
            Icon(
                Icons.Filled.SwapHoriz,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "ENCERRAR E TROCAR",
                fontFamily = BarlowCondensed,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                letterSpacing = 0.5.sp
            )
        }
    }
}
