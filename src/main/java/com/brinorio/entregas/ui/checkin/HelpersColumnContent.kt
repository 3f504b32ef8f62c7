/*
 * Renders one checkbox row per helper in the check-in state, checked when that helper's id appears
 * in selectedHelperIds. Ticking a box only calls viewModel.onHelperToggle with the id; the box
 * shows the new value once the view model updates the state and the column recomposes.
 */
package com.brinorio.entregas.ui.checkin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Barlow
import com.brinorio.entregas.ui.theme.Slate800

@Composable
internal fun ColumnScope.HelpersColumnContent(
    state: State<CheckinUiState>,
    viewModel: CheckinViewModel,
) {
    Column(Modifier.padding(horizontal = 4.dp, vertical = 8.dp)) {
        // One selectable row per helper
        for (helper in state.value.helpers) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Reading state.value here subscribes this composition to the state, so a changed
                // selection redraws the row.
                val selected = state.value.selectedHelperIds.contains(helper.id)
                // Keyed on viewModel and helper so each row keeps one lambda across
                // recompositions; the checkbox's requested Boolean is ignored, so the view model
                // alone decides the new selection.
                val onToggle = remember<(Boolean) -> Unit>(viewModel, helper) { { viewModel.onHelperToggle(helper.id) } }
                Checkbox(
                    selected,
                    onToggle,
                    colors = CheckboxDefaults.colors(checkedColor = Amber600, checkmarkColor = Color.White),
                )
                Text(
                    helper.name,
                    Modifier.padding(start = 4.dp),
                    color = Slate800,
                    fontSize = 15.sp,
                    fontFamily = Barlow,
                )
            }
        }
    }
}
