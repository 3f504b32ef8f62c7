package com.brinorio.entregas.ui.loads

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.local.dao.PendingEventDao
import com.brinorio.entregas.data.model.LoadsResponse
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoadsViewModel @Inject constructor(
    private val driverRepository: DriverRepository,
    private val offlineRepo: OfflineAwareRepository,
    private val pendingEventDao: PendingEventDao,
    private val tokenStore: TokenStore
) : ViewModel() {

    private val _state = MutableStateFlow(LoadsUiState())
    val state: StateFlow<LoadsUiState> = _state

    companion object { private const val TAG = "LoadsVM" }

    init {
        loadLoads()
    }

    /**
     * Carrega as cargas do próprio motorista via /loads.
     */
    fun loadLoads(showLoading: Boolean = true) {
        viewModelScope.launch {
            // Clearing separatingLoadId here also ends the marker set by startSeparation, since
            // its success path reloads through this method. A background refresh keeps the list on
            // screen instead of the spinner.
            _state.value = _state.value.copy(isLoading = showLoading, errorMessage = null, separatingLoadId = null)
            driverRepository.loads().onSuccess { resp ->
                if (resp.needs_checkin == true) {
                    Log.w(TAG, "loads needs_checkin — verificando /checkin antes de reportar")
                    reconcileSessionAndRetry(resp)
                } else {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        needsCheckin = false,
                        activeRouteId = resp.active_route_id,
                        loads = resp.loads
                    )
                }
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = "Erro ao carregar cargas: ${e.message}"
                )
            }
        }
    }

    /**
     * Quando /loads devolve `needs_checkin=true`, consulta /checkin:
     *  - sem sessão ativa no backend → mantém needs_checkin=true (UI mostra prompt)
     *  - com sessão ativa no backend → refaz /loads
     */
    private suspend fun reconcileSessionAndRetry(loadsResp: LoadsResponse) {
        // On failure this returns from reconcileSessionAndRetry itself, so the onSuccess block
        // never runs. The needs-check-in prompt then relies only on the first /loads response, and
        // hasPendingPreviousDay comes from has_pending_previous_day.
        driverRepository.checkinStatus().onFailure {
            _state.value = _state.value.copy(
                isLoading = false,
                needsCheckin = true,
                hasPendingPreviousDay = loadsResp.has_pending_previous_day == true
            )
            return
        }.onSuccess { status ->
            // Sincroniza a sessão local a partir do check-in do backend; falhas são ignoradas.
            runCatching { offlineRepo.syncCurrentSessionFromCheckin(status.today_checkin) }

            // A session counts as alive only when today's check-in exists and has no ended_at. An
            // ended session falls through to the prompt.
            val sessionAlive = status.today_checkin != null && status.today_checkin.ended_at == null
            if (sessionAlive) {
                Log.i(TAG, "Sessão existe no backend — recarregando loads")
                // /loads is retried only once. Its needs_checkin is taken as-is without
                // reconciling again, so a backend that keeps answering true cannot cause a loop.
                driverRepository.loads().onSuccess { fresh ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        needsCheckin = fresh.needs_checkin == true,
                        activeRouteId = fresh.active_route_id,
                        loads = fresh.loads
                    )
                }.onFailure {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        errorMessage = "Falha ao reconciliar sessão. Recarregue manualmente."
                    )
                }
            } else {
                // Consulta a fila local: há algum evento de check-in ainda pendente?
                val driverId = tokenStore.driverId.value ?: 0
                // A failing DAO query counts as zero pending events. Without a stored driver, the
                // count is taken for driverId 0.
                val hasPendingCheckin = runCatching {
                    pendingEventDao.pendingCountByType(driverId, "store_checkin")
                }.getOrDefault(0) > 0

                // The summary comes from the first /loads response and stays null when there is no
                // last check-in.
                val lastSummary = loadsResp.last_checkin?.let { last ->
                    "Última sessão: caminhão ${last.truck_id} encerrada em ${last.ended_at ?: "(sem data)"}"
                }
                _state.value = _state.value.copy(
                    isLoading = false,
                    needsCheckin = true,
                    hasPendingPreviousDay = status.pending_checkin != null,
                    hasPendingEvents = hasPendingCheckin,
                    lastSummary = lastSummary
                )
            }
        }
    }

    fun startSeparation(loadId: Int) {
        viewModelScope.launch {
            _state.value = _state.value.copy(errorMessage = null, separatingLoadId = loadId)
            driverRepository.startSeparation(loadId).onSuccess {
                // Recarrega a lista após iniciar a separação
                loadLoads()
            }.onFailure { e ->
                _state.value = _state.value.copy(errorMessage = "Erro: ${e.message}", separatingLoadId = null)
            }
        }
    }

    /**
     * Se a carga estiver totalmente PENDING, inicia a separação e chama `onReady`
     * após o sucesso, sem recarregar a lista.
     *
     * Quando alguns pedidos já foram iniciados, chama `onReady` direto sem
     * iniciar a separação de novo.
     */
    fun startSeparationAndNavigate(loadId: Int, onReady: () -> Unit) {
        val load = _state.value.loads.find { it.id == loadId }
        // A missing load, null items or an empty list all count as all pending, so separation is
        // started. An item with a null order is not pending and skips the start.
        val allPending = load?.items?.all { it.order?.status == "pending" } ?: true
        if (!allPending) {
            // Alguns pedidos já iniciados — navega sem reiniciar a separação
            onReady()
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(errorMessage = null, separatingLoadId = loadId)
            driverRepository.startSeparation(loadId).onSuccess {
                // The marker is cleared before onReady because the list is not reloaded on this
                // path.
                _state.value = _state.value.copy(separatingLoadId = null)
                onReady()
            }.onFailure { e ->
                _state.value = _state.value.copy(errorMessage = "Erro: ${e.message}", separatingLoadId = null)
            }
        }
    }

    fun finishSeparation(loadId: Int, onRouteCreated: () -> Unit) {
        viewModelScope.launch {
            _state.value = _state.value.copy(errorMessage = null, separatingLoadId = loadId)
            driverRepository.finishSeparation(loadId).onSuccess {
                _state.value = _state.value.copy(separatingLoadId = null)
                onRouteCreated()
            }.onFailure { e ->
                _state.value = _state.value.copy(errorMessage = "Erro: ${e.message}", separatingLoadId = null)
            }
        }
    }
}
