package com.brinorio.entregas.ui.finishday

import kotlin.jvm.internal.FunctionReferenceImpl

// Adapters para pasar métodos como parámetros
internal class OnKmEndChangeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, FinishDayViewModel::class.java, "onKmEndChange", "onKmEndChange(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    /**
     * Receiver is typed Any, so any receiver other than FinishDayViewModel throws
     * ClassCastException here.
     */
    override fun invoke(p: String) = (receiver as FinishDayViewModel).onKmEndChange(p)
}
