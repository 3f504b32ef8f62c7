/*
 * Builds a fuel section where the driver sets the ending diesel level, marks whether they
 * refueled, and, if so, enters litres. Each control reads from the SwapTruckUiState held in state
 * and sends edits to a SwapTruckViewModel method. Nothing changes here directly: a new value shows
 * only after the view model publishes an updated state, which recomposes this content. The litres
 * field depends on the refuel flag, so toggling the checkbox adds or removes it.
 */
package com.brinorio.entregas.ui.swap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.PaperLine
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * Returns a ColumnScope lambda instead of being a composable itself, so the caller runs it inside
 * a Column's content. The suppression covers the capitalized function name.
 */
@Suppress("FunctionName")
internal fun SwapTruckFuelCardContent(
    viewModel: SwapTruckViewModel,
    state: State<SwapTruckUiState>
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Places the label and the large percentage on one line, pushed to opposite edges.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Nível de Diesel",
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = Ink
            )
            // toInt truncates rather than rounds, so a stored 47.9 shows as 47%.
            Text(
                text = "${state.value.dieselLevelEnd.toInt()}%",
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = SplineSansMono,
                color = Amber500
            )
        }
        // steps = 19 adds 19 stops between the ends of 0..100, giving 20 intervals of 5. A drag
        // therefore snaps to 0, 5, 10 … 100 before the value reaches onDieselChange.
        Slider(
            value = state.value.dieselLevelEnd,
            onValueChange = viewModel::onDieselChange,
            steps = 19,
            valueRange = 0f..100f,
            colors = SliderDefaults.colors(
                thumbColor = Amber600,
                activeTrackColor = Amber600,
                inactiveTrackColor = PaperLine
            )
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The checkbox shows wasRefueled from state and flips only after onRefueledChange
            // leads to a new state.
            Checkbox(
                checked = state.value.wasRefueled,
                onCheckedChange = viewModel::onRefueledChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = Amber600,
                    checkmarkColor = Color.White
                )
            )
            Text(
                text = "Reabasteci nesta sessão",
                fontSize = 14.sp,
                color = Ink,
                modifier = Modifier.padding(start = 4.dp)
            )
        }

        // The field is in the composition only while wasRefueled is true. Unchecking the box hides
        // it, but nothing here clears refuelLiters, so any earlier text remains in state.
        if (state.value.wasRefueled) {
            // The value is the raw String, passed unparsed to the view model, so empty or
            // non-numeric text reaches onRefuelLitersChange.
            OutlinedTextField(
                value = state.value.refuelLiters,
                onValueChange = viewModel::onRefuelLitersChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Litros abastecidos") },
                leadingIcon = { Icon(Icons.Default.LocalGasStation, contentDescription = null) },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                textStyle = androidx.compose.ui.text.TextStyle(
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = SplineSansMono
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Amber600,
                    unfocusedBorderColor = PaperLine
                )
            )
        }

    }
}
