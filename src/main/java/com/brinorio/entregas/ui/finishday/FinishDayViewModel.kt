/*
 * Holds the state of the end-of-day form for a driver and sends it. Each input handler replaces
 * the single FinishDayUiState by copy. The init block loads a day summary whose km_start later
 * sets the lowest allowed final odometer. submit checks the fields in a fixed order, then calls
 * offlineRepo.finishDay in viewModelScope and writes the outcome back into the same state, calling
 * the callback only on success.
 */
package com.brinorio.entregas.ui.finishday

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import java.io.File
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FinishDayViewModel @Inject constructor(
    private val driverRepository: DriverRepository,
    private val offlineRepo: OfflineAwareRepository
) : ViewModel() {

    /**
     * The mutable flow stays private, and the UI observes it only through the read-only state.
     */
    private val _state = MutableStateFlow(FinishDayUiState())
    val state: StateFlow<FinishDayUiState> = _state

    init {
        loadSummary()
    }

    private fun loadSummary() {
        viewModelScope.launch {
            // On failure the summary stays null, so submit skips the km_start comparison; both
            // branches clear isLoadingSummary.
            driverRepository.daySummary()
                .onSuccess { summary ->
                    _state.value = _state.value.copy(summary = summary, isLoadingSummary = false)
                }
                .onFailure {
                    _state.value = _state.value.copy(isLoadingSummary = false)
                }
        }
    }

    /**
     * Non-digits are dropped, so "12.345 km" becomes "12345"; clearing errorMessage removes a
     * stale validation message once the driver edits.
     */
    fun onKmEndChange(km: String) {
        _state.value = _state.value.copy(
            kmEnd = km.filter { it.isDigit() },
            errorMessage = null
        )
    }

    /**
     * The level is stored unchecked and sent as a Double at submit.
     */
    fun onDieselChange(level: Float) {
        _state.value = _state.value.copy(dieselLevelEnd = level)
    }

    fun onRefueledChange(refueled: Boolean) {
        _state.value = _state.value.copy(wasRefueled = refueled)
    }

    fun onRefuelLitersChange(liters: String) {
        // A decimal comma becomes a dot, so "12,5" becomes "12.5"; only digits and dots are kept,
        // and "1.2.3" is kept but parses to null at submit.
        _state.value = _state.value.copy(
            refuelLiters = liters.replace(',', '.').filter { it.isDigit() || it == '.' },
            errorMessage = null
        )
    }

    fun onNotesChange(notes: String) {
        _state.value = _state.value.copy(notesEnd = notes)
    }

    /**
     * The file and its Uri are stored together; submit checks and sends only the file.
     */
    fun setPhotoFrontEnd(file: File, uri: Uri) {
        _state.value = _state.value.copy(photoFrontEndFile = file, photoFrontEndUri = uri, errorMessage = null)
    }

    fun setPhotoRearEnd(file: File, uri: Uri) {
        _state.value = _state.value.copy(photoRearEndFile = file, photoRearEndUri = uri, errorMessage = null)
    }

    fun submit(onSuccess: () -> Unit) {
        // The validations below copy from this snapshot, and the first failing check sets its
        // message and returns, so only one error shows at a time.
        val s = _state.value

        if (s.kmEnd.isBlank()) {
            _state.value = s.copy(errorMessage = "Informe o KM final.")
            return
        }

        // kmEnd holds only digits; one too long for an Int is refused. The comparison runs when a
        // summary with km_start was loaded. Equal values pass: with km_start 1200, 1199 is
        // rejected and 1200 is accepted.
        val kmEndInt = s.kmEnd.toIntOrNull()
        if (kmEndInt == null) {
            _state.value = s.copy(errorMessage = "KM final inválido.")
            return
        }
        val kmStart = s.summary?.km_start
        if (kmStart != null && kmEndInt < kmStart) {
            _state.value = s.copy(
                errorMessage = "KM final ($kmEndInt) não pode ser menor que o KM inicial ($kmStart)."
            )
            return
        }

        // These two null checks are what make the non-null assertions in the finishDay call hold.
        if (s.photoFrontEndFile == null) {
            _state.value = s.copy(errorMessage = "Tire a foto frontal do caminhão.")
            return
        }

        if (s.photoRearEndFile == null) {
            _state.value = s.copy(errorMessage = "Tire a foto traseira do caminhão.")
            return
        }

        viewModelScope.launch {
            try {
                _state.value = s.copy(isLoading = true, errorMessage = null)

                // Liters are sent only when wasRefueled is set and the text is not blank; text
                // that fails to parse is sent as null, and blank notes are also sent as null.
                offlineRepo.finishDay(
                    kmEnd = kmEndInt,
                    wasRefueled = s.wasRefueled,
                    refuelLiters = if (s.wasRefueled && s.refuelLiters.isNotBlank()) s.refuelLiters.toDoubleOrNull() else null,
                    dieselLevelEnd = s.dieselLevelEnd.toDouble(),
                    photoFrontEnd = s.photoFrontEndFile!!,
                    photoRearEnd = s.photoRearEndFile!!,
                    notesEnd = s.notesEnd.ifBlank { null }
                )
                    .onSuccess {
                        // The loading flag is cleared before the callback runs, so the screen is
                        // no longer marked busy when it reacts.
                        _state.value = _state.value.copy(isLoading = false)
                        onSuccess()
                    }
                    .onFailure { e ->
                        _state.value = _state.value.copy(
                            isLoading = false,
                            errorMessage = "Erro: ${e.message}"
                        )
                    }
            } finally {
                // Clear the loading flag however the submission ended
                if (_state.value.isLoading) {
                    // This also covers the case where the coroutine is cancelled or finishDay
                    // throws instead of returning a failed result.
                    _state.value = _state.value.copy(isLoading = false)
                }
            }
        }
    }
}
