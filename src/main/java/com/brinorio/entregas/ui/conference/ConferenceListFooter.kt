/*
 * Renders the last entry of the order list: a text field for the conference's general notes, with
 * spacing above and below it. What is typed goes to the view model, and the field shows whatever
 * the current UI state holds.
 */
package com.brinorio.entregas.ui.conference

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** General notes of the conference, the last item of the order list. */
@Composable
internal fun LazyItemScope.ConferenceListFooter(viewModel: ConferenceViewModel, state: ConferenceUiState) {
    Spacer(Modifier.height(8.dp))
    // The field is controlled. It shows state.generalNotes, so typed text appears only after
    // setGeneralNotes updates that value and a new state reaches this composable. The change
    // lambda is remembered per view model, so recompositions reuse one callback.
    OutlinedTextField(
        value = state.generalNotes,
        onValueChange = remember(viewModel) {
            { text: String -> viewModel.setGeneralNotes(text) }
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Observações") },
        maxLines = 3,
        shape = RoundedCornerShape(12.dp),
    )
    // Leaves 100 dp of empty room below the notes at the end of the list.
    Spacer(Modifier.height(100.dp))
}
