/*
 * Wraps a FinishDayViewModel as a String-to-Unit function that forwards each string to
 * onNotesChange.
 */
package com.brinorio.entregas.ui.finishday

// Bound reference to FinishDayViewModel.onNotesChange
internal class OnNotesChangeReference(
    private val viewModel: FinishDayViewModel,
) : Function1<String, Unit> {

    override fun invoke(notes: String) {
        viewModel.onNotesChange(notes)
    }
}
