/*
 * Shows a two-button Material 3 alert with a caller-supplied title, message and confirm label,
 * styled with the app's theme colours. The caller decides whether it is on screen: it stays up
 * until the caller stops composing it.
 */
package com.brinorio.entregas.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brinorio.entregas.ui.theme.Amber600
import com.brinorio.entregas.ui.theme.Ink
import com.brinorio.entregas.ui.theme.Slate600

/** Asks before an action that can't be undone; "Cancelar" and a tap outside dismiss it. */
@Composable
fun ConfirmActionDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Confirming calls only onConfirm and never onDismiss, so the caller must hide the dialog in
    // onConfirm as well.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(message) },
        confirmButton = {
            Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = Amber600, contentColor = Ink)) {
                Text(confirmLabel, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar", color = Slate600) } },
    )
}
