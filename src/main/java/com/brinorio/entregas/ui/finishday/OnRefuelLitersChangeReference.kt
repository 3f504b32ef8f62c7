package com.brinorio.entregas.ui.finishday

/**
 * Name and descriptor must keep matching onRefuelLitersChange, which takes a String.
 */
internal class OnRefuelLitersChangeReference(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p: String) = (receiver as FinishDayViewModel).onRefuelLitersChange(p)
}
