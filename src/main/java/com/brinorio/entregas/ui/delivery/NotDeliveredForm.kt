/*
 * Renders the form for recording a failed delivery: four fixed reasons as radio rows, a notes
 * field and a submit button. Every value shown is read from the passed DeliveryUiState, and every
 * edit goes back through the view model, so the form holds no local Compose state of its own.
 * Submitting passes the onDelivered callback to markNotDelivered, and the view model decides when
 * to call it.
 */
package com.brinorio.entregas.ui.delivery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinorio.entregas.ui.theme.Red600
import com.brinorio.entregas.ui.theme.SplineSansMono

@Composable
internal fun NotDeliveredForm(
    viewModel: DeliveryViewModel,
    onDelivered: () -> Unit,
    state: State<DeliveryUiState>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "MOTIVO DA NÃO ENTREGA",
            color = Red600,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = SplineSansMono,
            letterSpacing = 1.sp
        )
        // Each reason string is both the label on screen and the value stored and compared, so
        // changing a label's text also changes what gets saved and which row shows as selected.
        listOf("Cliente ausente", "Endereço errado", "Cliente recusou", "Acesso bloqueado").forEach { reason ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { viewModel.onNotDeliveredReasonChange(reason) }
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row's clickable and this onClick call the same handler, so tapping the label
                // or the radio selects the reason. A row is selected only if the stored reason
                // matches its string exactly.
                RadioButton(
                    selected = state.value.notDeliveredReason == reason,
                    onClick = { viewModel.onNotDeliveredReasonChange(reason) },
                    colors = RadioButtonDefaults.colors(selectedColor = Red600)
                )
                Text(text = reason, fontSize = 14.sp)
            }
        }

        // maxLines limits how tall the field grows, not how much text it accepts.
        OutlinedTextField(
            value = state.value.notes,
            onValueChange = viewModel::onNotesChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("OBSERVAÇÃO") },
            maxLines = 2
        )

        // Stays disabled until a non-blank reason is chosen, so an initial empty reason blocks
        // submission. It is also disabled while isLoading is true, which prevents a second submit
        // during a request.
        Button(
            onClick = { viewModel.markNotDelivered(onDelivered) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = state.value.notDeliveredReason.isNotBlank() && !state.value.isLoading,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Red600)
        ) {
            Text("MARCAR NÃO ENTREGUE", fontSize = 14.sp)
        }
    }
}
