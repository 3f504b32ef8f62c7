package com.brinorio.entregas.ui.finishday

// Adapters para pasar métodos como parámetros
internal class OnKmEndChangeReference(private val viewModel: FinishDayViewModel) : (String) -> Unit {
    /**
     * Hands the KM text, as typed, to the view model's onKmEndChange, which keeps only the
     * digits.
     */
    override fun invoke(km: String) = viewModel.onKmEndChange(km)
}
