/*
 * Forwards each notes string to the view model's onNotesChange as a reusable (String) -> Unit
 * callback.
 */
package com.brinorio.entregas.ui.swap

internal class NotesChangeHandler(
    private val viewModel: SwapTruckViewModel
) : (String) -> Unit {
    override fun invoke(notes: String) {
        viewModel.onNotesChange(notes)
    }
}
