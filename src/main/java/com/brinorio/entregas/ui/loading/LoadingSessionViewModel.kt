/*
 * Holds the state of one truck load's loading session and drives it through the driver repository.
 * Each action copies the single LoadingSessionUiState in a StateFlow to raise a busy flag, then
 * launches a repository call in viewModelScope, and any failure becomes a Portuguese error
 * message. Starting a session or changing its operators reloads everything through refresh, while
 * finishing or cancelling only raises a navigation flag. init must run first so truckLoadId is
 * set. clearError and consumeNavigate reset the one-shot fields after they are handled.
 */
package com.brinorio.entregas.ui.loading

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinorio.entregas.data.repository.DriverRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoadingSessionViewModel @Inject constructor(
    private val repo: DriverRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; the public view is typed read-only.
     */
    private val _state = MutableStateFlow(LoadingSessionUiState())
    val state: StateFlow<LoadingSessionUiState> = _state

    fun init(truckLoadId: Int) {
        // Returning early stops a recreated screen from fetching again: after a successful load,
        // init(7) called twice makes one fetch. If the first load failed, session stays null, so
        // init(7) tries again.
        if (_state.value.truckLoadId == truckLoadId && _state.value.session != null) return
        _state.value = _state.value.copy(truckLoadId = truckLoadId)
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            // The two fetches run one after the other in the same coroutine, and the session
            // result is applied before the operator list.
            val sessResult = repo.activeLoadingSession(_state.value.truckLoadId)
            val opsResult  = repo.listLoadingOperators()
            sessResult.onSuccess {
                _state.value = _state.value.copy(
                    isLoading = false,
                    session = it.session,
                    classification = it.classification,
                )
            }.onFailure { e ->
                _state.value = _state.value.copy(isLoading = false, error = "Erro ao carregar sessão: ${e.message}")
            }
            // A failed operator fetch keeps the previous list and sets no error.
            opsResult.onSuccess { ops ->
                _state.value = _state.value.copy(availableOperators = ops)
            }
        }
    }

    fun startSession() {
        // actionLoading is set before the coroutine is launched, so a second tap made before it
        // starts is dropped.
        if (_state.value.actionLoading) return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            repo.startLoadingSession(_state.value.truckLoadId)
                .onSuccess {
                    _state.value = _state.value.copy(actionLoading = false)
                    // refresh launches its own coroutine and reloads the session that was just
                    // started.
                    refresh()
                }
                .onFailure {
                    _state.value = _state.value.copy(actionLoading = false, error = "Erro ao iniciar: ${it.message}")
                }
        }
    }

    fun addOperator(operatorId: Int, function: String) {
        // With no session loaded the call does nothing. Unlike start, finish and cancel, this
        // makes no actionLoading check.
        val sessionId = _state.value.session?.id ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(actionLoading = true, error = null)
            repo.addLoadingOperator(sessionId, operatorId, function)
                .onSuccess {
                    _state.value = _state.value.copy(actionLoading = false)
                    refresh()
                }
                .onFailure {
                    _state.value = _state.value.copy(actionLoading = false, error = "Erro ao adicionar operador: ${it.message}")
                }
        }
    }

    fun removeOperator(pivotId: Int) {
        val sessionId = _state.value.session?.id ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(actionLoading = true, error = null)
            repo.removeLoadingOperator(sessionId, pivotId)
                .onSuccess {
                    _state.value = _state.value.copy(actionLoading = false)
                    refresh()
                }
                .onFailure {
                    _state.value = _state.value.copy(actionLoading = false, error = "Erro ao remover: ${it.message}")
                }
        }
    }

    fun finishSession() {
        if (_state.value.actionLoading) return
        val sessionId = _state.value.session?.id ?: return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            repo.finishLoadingSession(sessionId)
                .onSuccess {
                    // There is no refresh here. The flag tells the screen to leave and stays true
                    // until consumeNavigate is called.
                    _state.value = _state.value.copy(actionLoading = false, finishedNavigate = true)
                }
                .onFailure {
                    _state.value = _state.value.copy(actionLoading = false, error = "Erro ao finalizar: ${it.message}")
                }
        }
    }

    fun cancelSession(reason: String) {
        if (_state.value.actionLoading) return
        val sessionId = _state.value.session?.id ?: return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            repo.cancelLoadingSession(sessionId, reason)
                .onSuccess {
                    _state.value = _state.value.copy(actionLoading = false, cancelledNavigate = true)
                }
                .onFailure {
                    _state.value = _state.value.copy(actionLoading = false, error = "Erro ao cancelar: ${it.message}")
                }
        }
    }

    fun clearError() { _state.value = _state.value.copy(error = null) }
    /**
     * Clears both flags together so one handled navigation cannot fire again.
     */
    fun consumeNavigate() { _state.value = _state.value.copy(finishedNavigate = false, cancelledNavigate = false) }
}
