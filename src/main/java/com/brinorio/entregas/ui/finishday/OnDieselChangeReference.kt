package com.brinorio.entregas.ui.finishday

/**
 * Hands each diesel level the slider reports to the view model's onDieselChange.
 */
internal class OnDieselChangeReference(private val viewModel: FinishDayViewModel) : (Float) -> Unit {
    override fun invoke(level: Float) = viewModel.onDieselChange(level)
}
