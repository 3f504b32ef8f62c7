/*
 * Loads the driver profile into one state flow that the screen observes, and runs logout before
 * handing control back through a callback. Creating the view model starts the first refresh. On
 * success a refresh replaces the profile and clears the error. On failure it keeps the profile it
 * already had and sets a message made by parseError.
 */
package com.brinorio.entregas.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.repository.AuthRepository
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.util.ConnectivityMonitor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val driverRepository: DriverRepository,
    private val authRepository: AuthRepository,
    val connectivityMonitor: ConnectivityMonitor
) : ViewModel() {
    private val _state = MutableStateFlow(ProfileUiState())
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Connectivity is read once per refresh and not observed, so isOnline can go stale
            // until the next refresh.
            _state.value = _state.value.copy(isLoading = true, isOnline = connectivityMonitor.isOnline.value)
            // The failure branch leaves profile as it was, so a profile that loaded earlier stays
            // visible behind the error message.
            driverRepository.profile()
                .onSuccess { profile ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        profile = profile,
                        error = null
                    )
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = parseError(error)
                    )
                }
        }
    }

    fun logout(onCompleted: () -> Unit) {
        viewModelScope.launch {
            // Proceed with the callback even if the remote logout does not finish in time
            withTimeoutOrNull(5000L) {
                authRepository.logout()
            }

            // The view model scope runs on the main dispatcher, so the callback can touch the UI
            // directly.
            onCompleted()
        }
    }

    private fun parseError(error: Throwable): String {
        val raw = error.message ?: return "Erro ao carregar perfil."
        // The checks are case-sensitive substring matches. A message such as "connect timeout"
        // maps to the offline text, while "Timeout" becomes "Erro: Timeout".
        return if (raw.contains("Unable to resolve host") || raw.contains("timeout") || raw.contains("Failed to connect")) {
            "Sem conexão. Mostrando dados do último carregamento."
        } else {
            "Erro: $raw"
        }
    }
}
