package com.brinorio.entregas.ui.checkin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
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
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.PaperLine
import com.brinorio.entregas.ui.theme.Slate700
import com.brinorio.entregas.ui.theme.SplineSansMono

private class CheckinCardContent(
    private val viewModel: CheckinViewModel,
    private val state: State<CheckinUiState>
) {
    /**
     * Reads state.value during composition, so any change to the UI state recomposes the card. Its
     * own Column adds 16.dp padding inside the caller's column.
     */
    @Composable operator fun ColumnScope.invoke() {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Nível de Diesel", color = Slate700, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = Barlow)
            // toInt() cuts off any fraction. Snapped slider values are multiples of 5, so the
            // label shows 0–100 in steps of 5.
            Text(
                text = "${state.value.dieselLevel.toInt()}%",
                color = Amber600, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = SplineSansMono, letterSpacing = (-0.5).sp
            )
        }
        // steps = 19 adds 19 stops between the ends, so 0..100 gives 21 positions spaced 5 apart
        // (0, 5, …, 100). Each drag reports the snapped value to the view model.
        Slider(
            value = state.value.dieselLevel, onValueChange = viewModel::onDieselLevelChanged,
            valueRange = 0f..100f,
            steps = 19,
            colors = SliderDefaults.colors(thumbColor = Amber600, activeTrackColor = Amber600, inactiveTrackColor = PaperLine)
        )

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Checkbox(
                checked = state.value.wasRefueledStart, onCheckedChange = viewModel::onWasRefueledStartChanged,
                colors = CheckboxDefaults.colors(checkedColor = Amber600, checkmarkColor = Color.White)
            )
            Text("Abasteceu antes de sair", color = Slate700, fontSize = 14.sp, fontFamily = Barlow, modifier = Modifier.padding(start = 4.dp))
        }

        // The liters field exists only while the checkbox is checked. Unchecking removes it from
        // the UI, but this code leaves refuelLitersStart in the state as it was.
        if (state.value.wasRefueledStart) {
            OutlinedTextField(
                value = state.value.refuelLitersStart, onValueChange = viewModel::onRefuelLitersStartChanged,
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(fontWeight = FontWeight.Medium, fontFamily = SplineSansMono),
                label = { Text("Litros abastecidos") },
                leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                singleLine = true
            )
        }
    }
    }
}
