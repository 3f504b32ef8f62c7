package com.brinorio.entregas.ui.finishday

/**
 * Descriptor (F)V means one primitive float argument and no return value.
 */
internal class OnDieselChangeReference(private val receiver: Any) : (Float) -> Unit {
    override fun invoke(p: Float) = (receiver as FinishDayViewModel).onDieselChange(p)
}
