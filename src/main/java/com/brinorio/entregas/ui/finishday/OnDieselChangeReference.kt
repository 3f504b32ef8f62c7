package com.brinorio.entregas.ui.finishday

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (F)V means one primitive float argument and no return value.
 */
internal class OnDieselChangeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, FinishDayViewModel::class.java, "onDieselChange", "onDieselChange(F)V", 0),
    (Float) -> Unit {
    override fun invoke(p: Float) = (receiver as FinishDayViewModel).onDieselChange(p)
}
