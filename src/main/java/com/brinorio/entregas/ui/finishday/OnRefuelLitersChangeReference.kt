package com.brinorio.entregas.ui.finishday

/**
 * Hands the litres text, as typed, to the view model's onRefuelLitersChange.
 */
internal class OnRefuelLitersChangeReference(private val viewModel: FinishDayViewModel) : (String) -> Unit {
    override fun invoke(liters: String) = viewModel.onRefuelLitersChange(liters)
}
