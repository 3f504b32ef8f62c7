/*
 * Renders a full-width green button for a lazy list item. Tapping it only sets the shared
 * showArrivedCenterConfirm flag to true, leaving any confirmation to whoever observes that flag.
 * The button is disabled while RouteUiState reports actionLoading, and RouteButtonContent draws
 * its inside from the same state.
 */
package com.brinorio.entregas.ui.route

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brinorio.entregas.ui.theme.Green600

@Composable
fun LazyItemScope.RouteArrivedItem(
    state: State<RouteUiState>,
    showArrivedCenterConfirm: MutableState<Boolean>,
) {
    Button(
        onClick = { showArrivedCenterConfirm.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !state.value.actionLoading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Green600),
    ) {
        RouteButtonContent(state = state)
    }
}
