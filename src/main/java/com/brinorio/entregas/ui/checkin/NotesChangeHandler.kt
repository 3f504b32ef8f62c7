/*
 * Passes the view model's notes-change method on as a String callback.
 */
package com.brinorio.entregas.ui.checkin

internal fun notesChangeHandler(viewModel: CheckinViewModel): (String) -> Unit = viewModel::onNotesChange
