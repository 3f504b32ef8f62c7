/*
 * Fills the finish-day button from a FinishDayUiState held in a Compose State, and depends only on
 * isLoading. As a RowScope extension, its children are laid out side by side in the caller's Row.
 */
package com.brinorio.entregas.ui.finishday

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NightsStay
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

/** Content of the finish-day button: a spinner while loading, otherwise the icon and label. */
@Composable
internal fun RowScope.FinishDayButtonContent(
    stateDelegate: State<FinishDayUiState>,
) {
    // Reading value during composition subscribes this content to the state, so it recomposes
    // whenever the state object changes.
    val state = stateDelegate.value
    // While isLoading is true, the spinner replaces the icon and label entirely; isLoadingSummary
    // has no effect here.
    if (state.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The icon has no content description because the label text beside it already names the
        // action.
        Icon(
            imageVector = Icons.Default.NightsStay,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        // This gives an 8dp gap between the icon and the label, which the Row places one after the
        // other.
        Spacer(Modifier.width(8.dp))
        Text(
            text = "FINALIZAR DIA",
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = BarlowCondensed,
            letterSpacing = 1.sp,
        )
    }
}
