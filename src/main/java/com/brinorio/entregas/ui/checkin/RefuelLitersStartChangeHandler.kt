/*
 * Turns the view model's refuel starting-liters callback into a plain string handler.
 */
package com.brinorio.entregas.ui.checkin

/**
 * The bound reference keeps this viewModel and passes each string to it.
 */
fun refuelLitersStartChangeHandler(viewModel: CheckinViewModel): (String) -> Unit =
    viewModel::onRefuelLitersStartChange
