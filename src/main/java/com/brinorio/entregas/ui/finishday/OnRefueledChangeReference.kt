package com.brinorio.entregas.ui.finishday

/**
 * Arity 1 with descriptor (Z)V: one primitive boolean argument, nothing returned.
 */
internal class OnRefueledChangeReference(private val receiver: Any) : (Boolean) -> Unit {
    override fun invoke(p: Boolean) = (receiver as FinishDayViewModel).onRefueledChange(p)
}
