/*
 * Drives the driver's start-of-day checkin screen. It loads checkin status from the driver
 * repository into one state flow and lets the screen edit fields through small setters that each
 * copy that state. It then submits the checkin through the offline-aware repository. Status loads
 * once on creation, and a pending previous day can be closed and the status reloaded. Submitting
 * and closing the pending day share the isSubmitting flag, so only one of them runs at a time, and
 * each stops at its first failed check by writing errorMessage.
 */
package com.brinorio.entregas.ui.checkin

import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.repository.AuthRepository
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CheckinViewModel @Inject constructor(
    private val driverRepository: DriverRepository,
    private val offlineRepo: OfflineAwareRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    companion object { private const val TAG = "CheckinVM" }

    /**
     * Every update reads the current value and writes a modified copy, and state exposes this same
     * flow read-only.
     */
    private val _state = MutableStateFlow(CheckinUiState())
    val state: StateFlow<CheckinUiState> = _state

    /**
     * Status is requested as soon as the view model is created, so the screen begins in the
     * loading state.
     */
    init { loadCheckinStatus() }

    fun loadCheckinStatus() {
        viewModelScope.launch {
            // Clearing errorMessage here also drops any validation message left from an earlier
            // submit.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            driverRepository.checkinStatus()
                .onSuccess { status ->
                    // Keep the offline session in sync with the server's checkin; failures are ignored.
                    runCatching { offlineRepo.syncCurrentSessionFromCheckin(status.today_checkin) }
                    // Keep a KM the user already typed; otherwise prefill with the last known KM-end.
                    val currentKm = _state.value.kmStart
                    // Example: an empty kmStart with last_km_end 12345 becomes "12345", and with
                    // both empty it becomes "".
                    val km = if (currentKm.isNotBlank()) currentKm else status.last_km_end?.toString() ?: ""
                    // Prefer the bound truck, then the current selection, then the last truck used.
                    val autoTruckId = status.bound_truck?.id ?: _state.value.selectedTruckId ?: status.last_truck_id
                    
                    // selectedHelperIds is overwritten with the previous helper ids on every load,
                    // so toggles made before a reload are replaced.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        todayCheckin = status.today_checkin,
                        pendingCheckin = status.pending_checkin,
                        trucks = status.trucks,
                        helpers = status.helpers,
                        previousHelperIds = status.previous_helper_ids,
                        selectedTruckId = autoTruckId,
                        boundTruckId = status.bound_truck?.id,
                        boundTruckPlate = status.bound_truck?.plate,
                        kmStart = km,
                        selectedHelperIds = status.previous_helper_ids.toSet(),
                        lastKmEnd = status.last_km_end
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, errorMessage = "Erro ao carregar dados: ${e.message}")
                }
        }
    }

    /**
     * Clearing errorMessage lets a missing-truck message disappear once a truck is chosen.
     */
    fun onTruckSelected(truckId: Int) {
        _state.value = _state.value.copy(selectedTruckId = truckId, errorMessage = null)
    }

    fun onKmStartChange(km: String) {
        // Non-digits are dropped, so typing "12.345" stores "12345".
        val digits = km.filter { it.isDigit() }
        // Soft (non-blocking) warning when the new KM is below yesterday's KM-end.
        val warning = if (digits.isBlank() || _state.value.lastKmEnd == null) null
            else digits.toIntOrNull()?.let { newKm ->
                if (newKm < _state.value.lastKmEnd!!) "⚠ KM menor que o final de ontem (${_state.value.lastKmEnd})" else null
            }
        // The warning never blocks submitCheckin, which does not read it. Example: with lastKmEnd
        // 1000, "980" sets the warning and "1000" clears it.
        _state.value = _state.value.copy(kmStart = digits, errorMessage = null, warning = warning)
    }

    fun onDieselChange(level: Float) { _state.value = _state.value.copy(dieselLevel = level) }
    fun onRefueledStartChange(refueled: Boolean) { _state.value = _state.value.copy(wasRefueledStart = refueled, errorMessage = null) }
    fun onRefuelLitersStartChange(liters: String) { _state.value = _state.value.copy(refuelLitersStart = liters.replace(',', '.').filter { it.isDigit() || it == '.' }, errorMessage = null) }
    fun onNotesChange(notes: String) { _state.value = _state.value.copy(notes = notes) }
    fun onHelperToggle(helperId: Int) {
        val current = _state.value.selectedHelperIds.toMutableSet()
        // Tapping the same helper twice adds it and then removes it again.
        if (helperId in current) current.remove(helperId) else current.add(helperId)
        _state.value = _state.value.copy(selectedHelperIds = current)
    }
    fun onPendingKmEndChange(km: String) {
        _state.value = _state.value.copy(pendingKmEnd = km.filter { it.isDigit() }, errorMessage = null)
    }

    /**
     * submitCheckin passes the File to storeCheckin, while the Uri is only kept in state.
     */
    fun setPhotoFrontStart(file: File, uri: Uri) {
        _state.value = _state.value.copy(photoFrontStartFile = file, photoFrontStartUri = uri, errorMessage = null)
    }
    fun setPhotoRearStart(file: File, uri: Uri) {
        _state.value = _state.value.copy(photoRearStartFile = file, photoRearStartUri = uri, errorMessage = null)
    }

    /**
     * The checks run in a fixed order: truck, KM present, KM numeric, front photo, then rear
     * photo. Only the first failing message is shown.
     */
    fun submitCheckin(onSuccess: () -> Unit) {
        val s = _state.value
        // This guard ignores repeated taps while a submit or a pending-day close is running.
        if (s.isSubmitting) return
        if (s.selectedTruckId == null) {
            _state.value = s.copy(errorMessage = "Selecione um caminhão.")
            return
        }
        if (s.kmStart.isBlank()) {
            _state.value = s.copy(errorMessage = "Informe o KM inicial.")
            return
        }
        // kmStart holds only digits, so this fails mainly on overflow, for example "9999999999",
        // which does not fit in an Int.
        if (s.kmStart.toIntOrNull() == null) {
            _state.value = s.copy(errorMessage = "KM inicial inválido.")
            return
        }
        if (s.photoFrontStartFile == null) {
            _state.value = s.copy(errorMessage = "Tire a foto frontal do caminhão.")
            return
        }
        if (s.photoRearStartFile == null) {
            _state.value = s.copy(errorMessage = "Tire a foto traseira do caminhão.")
            return
        }
        // isSubmitting is set before the coroutine starts, so a second call made right away
        // returns at the guard.
        _state.value = s.copy(isSubmitting = true, errorMessage = null)
        viewModelScope.launch {
            try {
                Log.i(TAG, "submitCheckin truck=${s.selectedTruckId} km=${s.kmStart}")
                // Liters are sent only when refueled and non-blank. A blank note and an empty
                // helper set are sent as null.
                offlineRepo.storeCheckin(
                    s.selectedTruckId!!,
                    s.kmStart.toInt(),
                    s.dieselLevel.toDouble(),
                    s.wasRefueledStart,
                    if (s.wasRefueledStart && s.refuelLitersStart.isNotBlank()) s.refuelLitersStart.toDoubleOrNull() else null,
                    s.photoFrontStartFile!!,
                    s.photoRearStartFile!!,
                    s.notes.ifBlank { null },
                    s.selectedHelperIds.toList().ifEmpty { null }
                )
                    .onSuccess { checkin ->
                        Log.i(TAG, "storeCheckin OK id=${checkin.id} truck=${checkin.truck_id}")
                        // An id of 0 marks a checkin queued on the device instead of one created
                        // on the server.
                        if (checkin.id == 0) {
                            // Offline placeholder: the checkin is queued locally, so stay on this screen.
                            Log.w(TAG, "Checkin placeholder offline — não navega")
                            _state.value = _state.value.copy(
                                isSubmitting = false,
                                errorMessage = "Sem rota até o servidor. Checkin foi salvo no celular e vai subir automaticamente assim que a rede normalizar. Verifique se o Wi-Fi tem internet (sem portal cativo) e tente novamente — ou continue aguardando."
                            )
                        } else {
                            _state.value = _state.value.copy(
                                todayCheckin = checkin,
                                isSubmitting = false
                            )
                            // The callback runs after isSubmitting is cleared. If it throws, the
                            // error is shown but todayCheckin keeps the saved checkin.
                            runCatching { onSuccess() }
                                .onFailure { t ->
                                    Log.e(TAG, "onSuccess callback threw", t)
                                    _state.value = _state.value.copy(
                                        errorMessage = "Checkin salvou mas falhou ao navegar: ${t.message}"
                                    )
                                }
                        }
                    }
                    .onFailure { e ->
                        Log.w(TAG, "storeCheckin failed (${e.javaClass.simpleName}): ${e.message}", e)
                        _state.value = _state.value.copy(isSubmitting = false, errorMessage = e.message ?: "Erro inesperado ao fazer checkin.")
                    }
            } finally {
                // This covers exits that skip both result branches, such as cancellation or
                // storeCheckin throwing instead of returning a failure.
                if (_state.value.isSubmitting) _state.value = _state.value.copy(isSubmitting = false)
            }
        }
    }

    fun closePendingDay(onSuccess: () -> Unit) {
        val s = _state.value
        if (s.isSubmitting) return
        // With no pending checkin, the call returns without setting any message.
        val pending = s.pendingCheckin ?: return
        if (s.pendingKmEnd.isBlank()) {
            _state.value = s.copy(errorMessage = "Informe o KM final do dia anterior.")
            return
        }
        if (s.pendingKmEnd.toIntOrNull() == null) {
            _state.value = s.copy(errorMessage = "KM final do dia anterior inválido.")
            return
        }
        _state.value = s.copy(isSubmitting = true, errorMessage = null)
        viewModelScope.launch {
            try {
                // The KM is read from the snapshot taken before launch, so edits typed afterwards
                // are not sent.
                driverRepository.closePendingDay(pending.id, s.pendingKmEnd.toInt())
                    .onSuccess {
                        // The reload runs in its own coroutine, so onSuccess runs before fresh
                        // status arrives. isSubmitting is then cleared in finally.
                        loadCheckinStatus()
                        onSuccess()
                    }
                    .onFailure { _state.value = _state.value.copy(isSubmitting = false, errorMessage = "Erro: ${it.message}") }
            } finally {
                if (_state.value.isSubmitting) _state.value = _state.value.copy(isSubmitting = false)
            }
        }
    }

    fun logout(onLogout: () -> Unit) {
        viewModelScope.launch {
            try {
                authRepository.logout()
            } finally {
                // onLogout runs even when logout throws, and the exception still propagates after
                // it.
                onLogout()
            }
        }
    }
}
