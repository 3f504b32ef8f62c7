/*
 * Drives the device pairing screen through one StateFlow of DeviceSetupUiState. onCodeChange
 * normalizes typed codes and clears any error. pair checks the current code, calls the repository
 * inside viewModelScope, and then writes either the bound truck plate or a message built by
 * parseError. The isLoading flag blocks overlapping pairing requests.
 */
package com.brinorio.entregas.ui.devicesetup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.repository.DeviceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DeviceSetupViewModel @Inject constructor(
    private val deviceRepository: DeviceRepository
) : ViewModel() {

    private val _state = MutableStateFlow(DeviceSetupUiState())
    val state: StateFlow<DeviceSetupUiState> = _state

    fun onCodeChange(code: String) {
        // Only allow alphanumeric, uppercase, at most 12 characters
        val filtered = code.uppercase().filter { it.isLetterOrDigit() }.take(12)
        _state.value = _state.value.copy(code = filtered, error = null)
    }

    fun pair(onSuccess: () -> Unit) {
        val current = _state.value
        // Repeated taps while a request is running do nothing.
        if (current.isLoading) return
        if (current.code.isBlank()) {
            _state.value = current.copy(error = "Digite o código de pareamento.")
            return
        }

        viewModelScope.launch {
            _state.value = current.copy(isLoading = true, error = null)
            // On failure, isLoading is reset and the coroutine returns, so onSuccess runs only
            // after a successful pairing; a null truck leaves the plate null.
            deviceRepository.pair(current.code).getOrElse { err ->
                _state.value = _state.value.copy(isLoading = false, error = parseError(err))
                return@launch
            }.also { truck ->
                _state.value = _state.value.copy(isLoading = false, boundTruckPlate = truck?.plate)
                onSuccess()
            }
        }
    }

    private fun parseError(e: Throwable): String {
        val msg = e.message ?: return "Erro desconhecido."
        // Checks run in order, so a message containing both "422" and "timeout" maps to the
        // invalid-code text.
        return when {
            msg.contains("422") || msg.contains("inválido", ignoreCase = true) ->
                "Código inválido ou já utilizado. Gere um novo no painel."
            msg.contains("Unable to resolve host") || msg.contains("timeout", ignoreCase = true) ->
                "Sem conexão com o servidor. O pareamento precisa de internet."
            else -> "Erro: $msg"
        }
    }
}
