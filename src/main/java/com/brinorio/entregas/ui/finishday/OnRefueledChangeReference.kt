package com.brinorio.entregas.ui.finishday

/**
 * Hands the refuelled checkbox state to the view model's onRefueledChange.
 */
internal class OnRefueledChangeReference(private val viewModel: FinishDayViewModel) : (Boolean) -> Unit {
    override fun invoke(refueled: Boolean) = viewModel.onRefueledChange(refueled)
}
