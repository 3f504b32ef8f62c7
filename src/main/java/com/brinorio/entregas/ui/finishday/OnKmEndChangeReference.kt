package com.brinorio.entregas.ui.finishday

// Adapters para pasar métodos como parámetros
internal class OnKmEndChangeReference(private val receiver: Any) : (String) -> Unit {
    /**
     * Receiver is typed Any, so any receiver other than FinishDayViewModel throws
     * ClassCastException here.
     */
    override fun invoke(p: String) = (receiver as FinishDayViewModel).onKmEndChange(p)
}
