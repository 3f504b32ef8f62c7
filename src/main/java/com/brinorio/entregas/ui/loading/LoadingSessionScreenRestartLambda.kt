package com.brinorio.entregas.ui.loading

import androidx.compose.runtime.Composer

// Re-runs the loading session screen with the captured arguments when its group recomposes.
class LoadingSessionScreenRestartLambda(
    @JvmField val state: LoadingSessionUiState,
    @JvmField val firstAction: Function0<*>,
    @JvmField val valueAction: Function1<*, *>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val thirdAction: Function0<*>,
    @JvmField val changedFlags: Int
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // The captured changedFlags and the composer's new changed value travel separately; the
        // argument order must match restartLoadingSessionScreen's parameters.
        return restartLoadingSessionScreen(state, firstAction, valueAction, secondAction, thirdAction, changedFlags, composer, changed)
    }
}
