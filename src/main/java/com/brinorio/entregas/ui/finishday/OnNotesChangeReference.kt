package com.brinorio.entregas.ui.finishday

// Bound reference to FinishDayViewModel.onNotesChange
internal class OnNotesChangeReference(
    viewModel: FinishDayViewModel,
) : Function1<String, Unit> {
    private val viewModel: FinishDayViewModel = viewModel

    /**
     * Forwards each edit of the notes text unchanged to the view model.
     */
    override fun invoke(p1: String) {
        viewModel.onNotesChange(p1)
    }
}
