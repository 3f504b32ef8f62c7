package com.brinorio.entregas.ui.finishday

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 with descriptor (Z)V: one primitive boolean argument, nothing returned.
 */
internal class OnRefueledChangeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, FinishDayViewModel::class.java, "onRefueledChange", "onRefueledChange(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(p: Boolean) = (receiver as FinishDayViewModel).onRefueledChange(p)
}
