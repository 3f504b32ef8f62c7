package com.brinorio.entregas.ui.finishday

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Name and descriptor must keep matching onRefuelLitersChange, which takes a String.
 */
internal class OnRefuelLitersChangeReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, FinishDayViewModel::class.java, "onRefuelLitersChange", "onRefuelLitersChange(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(p: String) = (receiver as FinishDayViewModel).onRefuelLitersChange(p)
}
