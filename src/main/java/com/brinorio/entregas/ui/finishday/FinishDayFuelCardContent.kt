/*
 * Draws the fuel part of the finish-day form from one FinishDayUiState snapshot and sends each
 * edit to FinishDayViewModel: the slider to onDieselChange, the checkbox to onRefueledChange and
 * the liters field to onRefuelLitersChange. No value is kept locally, so every control shows only
 * what the view model writes back into the state.
 */
package com.brinorio.entregas.ui.finishday

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalGasStation
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinorio.entregas.ui.theme.Amber500
import com.brinorio.entregas.ui.theme.SplineSansMono

/**
 * Reading state.value inside the body subscribes this composable to the State, so it recomposes
 * whenever a new FinishDayUiState is set, which is how edits appear on screen.
 */
@Composable
internal fun FinishDayFuelCardContent(viewModel: FinishDayViewModel, state: State<FinishDayUiState>) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Nível de Diesel", fontWeight = FontWeight.Medium)
                // toInt() drops the fraction rather than rounding, so a level of 37.8 would
                // display as 37%.
                Text(
                    "${state.value.dieselLevelEnd.toInt()}%",
                    color = Amber500,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = SplineSansMono
                )
            }
            // steps = 19 adds nineteen stops between the ends, giving 21 positions 5% apart (0, 5,
            // …, 100). The slider only moves if onDieselChange writes the value back to
            // dieselLevelEnd.
            Slider(
                value = state.value.dieselLevelEnd,
                onValueChange = viewModel::onDieselChange,
                valueRange = 0f..100f,
                steps = 19
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Like the slider, the box is fully controlled: a tap changes nothing on screen
                // unless onRefueledChange updates wasRefueled.
                Checkbox(
                    checked = state.value.wasRefueled,
                    onCheckedChange = viewModel::onRefueledChange
                )
                Text("Reabasteceu hoje", modifier = Modifier.padding(start = 4.dp))
            }
            // The liters field exists only while wasRefueled is true; unchecking removes it from
            // the composition, but this code does not clear refuelLiters.
            if (state.value.wasRefueled) {
                // The field edits refuelLiters as plain text, and singleLine keeps Enter from
                // inserting line breaks.
                OutlinedTextField(
                    value = state.value.refuelLiters,
                    onValueChange = viewModel::onRefuelLitersChange,
                    label = { Text("Litros reabastecidos") },
                    leadingIcon = { Icon(Icons.Default.LocalGasStation, contentDescription = null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
