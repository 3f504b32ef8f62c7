package com.brinorio.entregas.ui.loads

import androidx.compose.runtime.Composer

// Forwards the captured LoadsScreen arguments to its restart lambda.
class LoadsScreenRecomposeLambda(
    @JvmField
    val firstAction: Function0<Unit>,
    @JvmField
    val secondAction: Function0<Unit>,
    @JvmField
    val thirdAction: Function0<Unit>,
    @JvmField
    val fourthAction: Function0<Unit>,
    @JvmField
    val firstSelection: Function1<String, Unit>,
    @JvmField
    val secondSelection: Function1<String, Unit>,
    @JvmField
    val fifthAction: Function0<Unit>,
    @JvmField
    val viewModel: LoadsViewModel,
    @JvmField
    val changed: Int,
    @JvmField
    val defaultFlags: Int
) : Function2<Composer?, Int, Any> {
    /**
     * The argument order must match restartLoadsScreen exactly. The five Function0 and two
     * Function1 values would still compile if swapped, so a mix-up would only show at runtime.
     */
    override fun invoke(p1: Composer?, p2: Int): Any {
        return restartLoadsScreen(
            firstAction, secondAction, thirdAction, fourthAction, firstSelection, secondSelection, fifthAction,
            viewModel, changed, defaultFlags, p1, p2
        )
    }
}
