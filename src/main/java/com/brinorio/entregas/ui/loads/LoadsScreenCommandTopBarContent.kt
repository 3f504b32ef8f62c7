/*
 * Supplies the loads screen's top-bar actions as a RowScope extension. A refresh icon asks the
 * view model to reload the loads, and a text button passes finishing the day to the caller's
 * onFinishDay callback.
 */
package com.brinorio.entregas.ui.loads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class LoadsScreenCommandTopBarContent(
    private val viewModel: LoadsViewModel,
    private val onFinishDay: () -> Unit,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The lambda defers the call, so loadLoads runs once per click and not during composition.
        IconButton(onClick = { viewModel.loadLoads() }) {
            Icon(Icons.Default.Refresh, contentDescription = null)
        }
        TextButton(onClick = onFinishDay) {
            Text("Finalizar dia")
        }
    }
}
