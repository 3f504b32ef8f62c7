/*
 * Wraps onRefuelLitersChange as a (String) -> Unit, passing the raw liters text unparsed.
 */
package com.brinorio.entregas.ui.swap

internal class RefuelLitersChangeHandler(
    private val viewModel: SwapTruckViewModel
) : (String) -> Unit {
    override fun invoke(liters: String) {
        viewModel.onRefuelLitersChange(liters)
    }
}
