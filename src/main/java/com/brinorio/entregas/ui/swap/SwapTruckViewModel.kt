/*
 * Holds the form state for closing the current truck check-in before a truck swap. Change handlers
 * replace the immutable state with a filtered copy. submit validates a snapshot and calls the
 * repository's closeCurrentCheckin on the view model scope. The result sets either isDone or a
 * user-facing message built by parseError. isLoading blocks a second submit while one is running.
 */
package com.brinorio.entregas.ui.swap

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * KM and liters stay as raw text while editing and are parsed only in submit.
 */
data class SwapTruckUiState(
    val currentTruckPlate: String? = null,
    val kmEnd: String            = "",
    val dieselLevelEnd: Float    = 0f,
    val wasRefueled: Boolean     = false,
    val refuelLiters: String     = "",
    val photoFrontFile: File?    = null,
    val photoFrontUri: Uri?      = null,
    val photoRearFile: File?     = null,
    val photoRearUri: Uri?       = null,
    val notesEnd: String         = "",
    val isLoading: Boolean       = false,
    val error: String?           = null,
    val isDone: Boolean          = false,
)

@HiltViewModel
class SwapTruckViewModel @Inject constructor(
    private val offlineRepo: OfflineAwareRepository,
    tokenStore: TokenStore,
) : ViewModel() {

    /**
     * The plate is read once at construction, so the state does not follow later changes to the
     * store's value.
     */
    private val _state = MutableStateFlow(SwapTruckUiState(currentTruckPlate = tokenStore.currentTruckPlate.value))
    val state: StateFlow<SwapTruckUiState> = _state

    /**
     * Keeps only digits, so "12.345 km" becomes "12345", and clears any shown error.
     */
    fun onKmEndChange(v: String)              { _state.value = _state.value.copy(kmEnd = v.filter { it.isDigit() }, error = null) }
    fun onDieselChange(v: Float)             { _state.value = _state.value.copy(dieselLevelEnd = v) }
    fun onRefueledChange(v: Boolean)         { _state.value = _state.value.copy(wasRefueled = v) }
    /**
     * Commas turn into dots and then only digits and dots remain, so "1,5 L" becomes "1.5"; text
     * with several dots gives null at submit.
     */
    fun onRefuelLitersChange(v: String)      { _state.value = _state.value.copy(refuelLiters = v.replace(',', '.').filter { it.isDigit() || it == '.' }, error = null) }
    fun onNotesChange(v: String)             { _state.value = _state.value.copy(notesEnd = v) }

    fun setPhotoFront(file: File, uri: Uri)  { _state.value = _state.value.copy(photoFrontFile = file, photoFrontUri = uri, error = null) }
    fun setPhotoRear(file: File, uri: Uri)   { _state.value = _state.value.copy(photoRearFile = file, photoRearUri = uri, error = null) }

    /**
     * Checks run in order and stop at the first failure, so a blank KM is reported before missing
     * photos.
     */
    fun submit(onCheckoutDone: () -> Unit) {
        val s = _state.value
        if (s.isLoading) return
        if (s.kmEnd.isBlank())       { _state.value = s.copy(error = "Informe o KM final."); return }
        // Digits-only text can still overflow Int, for example "99999999999" yields null here.
        if (s.kmEnd.toIntOrNull() == null) { _state.value = s.copy(error = "KM final inválido."); return }
        if (s.photoFrontFile == null) { _state.value = s.copy(error = "Tire a foto frontal do caminhão."); return }
        if (s.photoRearFile == null)  { _state.value = s.copy(error = "Tire a foto traseira do caminhão."); return }

        // Setting isLoading before launching makes a repeated tap return at the isLoading check.
        _state.value = s.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                // Liters are sent only when refueled and non-blank; blank notes are sent as null.
                offlineRepo.closeCurrentCheckin(
                    kmEnd          = s.kmEnd.toInt(),
                    wasRefueled    = s.wasRefueled,
                    refuelLiters   = if (s.wasRefueled && s.refuelLiters.isNotBlank()) s.refuelLiters.toDoubleOrNull() else null,
                    dieselLevelEnd = s.dieselLevelEnd.toDouble(),
                    photoFrontEnd  = s.photoFrontFile,
                    photoRearEnd   = s.photoRearFile,
                    notesEnd       = s.notesEnd.ifBlank { null },
                ).fold(
                    onSuccess = {
                        // Só confirma após resposta do servidor.
                        _state.value = _state.value.copy(isLoading = false, isDone = true)
                    },
                    onFailure = { e ->
                        _state.value = _state.value.copy(isLoading = false, error = parseError(e))
                    },
                )
            } finally {
                // Clears loading when the call throws or the coroutine is cancelled before fold
                // runs.
                if (_state.value.isLoading) {
                    _state.value = _state.value.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Only invokes the callback and does not touch state.
     */
    fun confirmGoToCheckin(onCheckoutDone: () -> Unit) {
        onCheckoutDone()
    }

    /**
     * Matches substrings of the exception message and the first match wins; a message containing
     * "timeout" gives the offline text, and a null message gives the generic one.
     */
    private fun parseError(e: Throwable): String {
        val msg = e.message ?: return "Erro ao encerrar sessão."
        return when {
            msg.contains("Há rota em andamento") -> "Finalize a rota atual antes de trocar de caminhão."
            msg.contains("carregamento em andamento") -> "Finalize a sessão de carregamento antes de trocar."
            msg.contains("KM final") -> "KM final inválido."
            msg.contains("Unable to resolve host") || msg.contains("timeout") ->
                "Sem conexão. Para trocar de caminhão é preciso estar online."
            else -> "Erro: $msg"
        }
    }
}
