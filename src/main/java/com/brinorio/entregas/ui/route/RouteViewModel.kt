/*
 * Holds the state of the driver's active route screen and runs its route actions. The route is
 * decoded from the cached "active_route" JSON in init, and loadRoute asks the repository for a
 * refresh. Start, return and arrival actions go through the offline-aware repository and share one
 * actionLoading guard. Per-stop sync state follows whichever route id is current. Google Maps
 * directions are built from stop coordinates.
 */
package com.brinorio.entregas.ui.route

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.brinorio.entregas.data.local.dao.CachedDataDao
import com.brinorio.entregas.data.local.dao.StopLocalStateDao
import com.brinorio.entregas.data.local.entity.StopLocalStateEntity
import com.brinorio.entregas.data.model.Route
import com.brinorio.entregas.data.model.RouteStop
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class RouteViewModel @Inject constructor(
    private val driverRepository: DriverRepository,
    private val offlineRepo: OfflineAwareRepository,
    private val stopLocalStateDao: StopLocalStateDao,
    private val cachedDataDao: CachedDataDao,
    private val gson: Gson
) : ViewModel() {

    private val _state = MutableStateFlow(RouteUiState())
    val state: StateFlow<RouteUiState> = _state

    // Estado de sync por parada
    val stopSyncStates: StateFlow<Map<Int, StopLocalStateEntity>> = _state
        .map { it.route?.id }
        .flatMapLatest { routeId ->
            if (routeId != null) stopLocalStateDao.observeByRoute(routeId)
            else flowOf(emptyList())
        }
        .map { list -> list.associateBy { it.stopId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    init {
        viewModelScope.launch {
            cachedDataDao.observe("active_route").collect { entity ->
                val route = entity?.json?.let {
                    // JSON that is malformed or does not match Route becomes null instead of
                    // throwing. A null result leaves the current state untouched.
                    runCatching { gson.fromJson(it, Route::class.java) }.getOrNull()
                }
                if (route != null) {
                    // An error is kept only if a route was already shown. For example, if the
                    // state holds no route and "Erro ao carregar rota" is set, the first cached
                    // route clears that error.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        route = route,
                        error = _state.value.error?.takeIf { _state.value.route != null }
                    )
                }
            }
        }
        loadRoute()
    }

    fun loadRoute() {
        viewModelScope.launch {
            // The spinner and error reset only happen when nothing is displayed yet, so a refresh
            // does not blank a visible route.
            if (_state.value.route == null) {
                _state.value = _state.value.copy(isLoading = true, error = null)
            }
            // On success with a non-null route, this branch only clears isLoading. In this class,
            // state.route is only set to a non-null value by the cache collector in init.
            driverRepository.activeRoute()
                .onSuccess { route ->
                    if (route == null) _state.value = _state.value.copy(isLoading = false, route = null)
                    else _state.value = _state.value.copy(isLoading = false)
                }
                .onFailure {
                    // Failure shows an error only when no route is on screen. Otherwise the cached
                    // route stays and the error is cleared.
                    _state.value = _state.value.copy(isLoading = false, error = if (_state.value.route == null) "Erro ao carregar rota: ${it.message}" else null)
                }
        }
    }

    fun startRoute(context: Context) {
        // actionLoading is set synchronously before the coroutine launches, so a second tap
        // arriving before completion returns here.
        if (_state.value.actionLoading) return
        val route = _state.value.route ?: return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            offlineRepo.startRoute(route.id)
                .onSuccess {
                    _state.value = _state.value.copy(actionLoading = false)
                    loadRoute()
                    // Directions cover every stop ordered by sequence, including completed ones.
                    openGoogleMaps(context, route.stops?.sortedBy { s -> s.sequence })
                }
                .onFailure { _state.value = _state.value.copy(actionLoading = false, error = "Erro: ${it.message}") }
        }
    }

    fun openFullRouteNavigation(context: Context) {
        val route = _state.value.route ?: return
        // Only stops whose status is not "completed" are routed, in sequence order.
        val pendingStops = route.stops?.filter { it.status != "completed" }?.sortedBy { s -> s.sequence }
        openGoogleMaps(context, pendingStops)
    }

    fun reorderStop(stopId: Int, direction: String) {
        viewModelScope.launch {
            // This call has no actionLoading guard, and its failure leaves earlier state untouched
            // apart from the error text.
            driverRepository.reorderStop(stopId, direction)
                .onSuccess { loadRoute() }
                .onFailure { _state.value = _state.value.copy(error = "Erro ao reordenar: ${it.message}") }
        }
    }

    fun returnToCenter(onCompleted: () -> Unit) {
        if (_state.value.actionLoading) return
        val route = _state.value.route ?: return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            offlineRepo.returnToCenter(route.id)
                .onSuccess { _state.value = _state.value.copy(actionLoading = false); loadRoute() }
                .onFailure { _state.value = _state.value.copy(actionLoading = false, error = "Erro: ${it.message}") }
        }
    }

    fun arrivedAtCenter(onCompleted: () -> Unit) {
        if (_state.value.actionLoading) return
        val route = _state.value.route ?: return
        _state.value = _state.value.copy(actionLoading = true, error = null)
        viewModelScope.launch {
            // onCompleted runs only after the repository reports success.
            offlineRepo.arrivedAtCenter(route.id)
                .onSuccess { _state.value = _state.value.copy(actionLoading = false); onCompleted() }
                .onFailure { _state.value = _state.value.copy(actionLoading = false, error = "Erro: ${it.message}") }
        }
    }

    private fun openGoogleMaps(context: Context, stops: List<RouteStop>?) {
        if (stops.isNullOrEmpty()) return
        // Stops missing either coordinate are dropped. The last remaining stop becomes the
        // destination.
        val validStops = stops.filter { it.lat != null && it.lng != null }
        if (validStops.isEmpty()) return
        val destination = validStops.last()
        // With stops A, B and C, the destination is C and waypoints is "A.lat,A.lng|B.lat,B.lng".
        // With a single stop, no waypoints parameter is added.
        val waypointsStr = if (validStops.size > 1) validStops.dropLast(1).joinToString("|") { "${it.lat},${it.lng}" } else null
        val uri = buildString {
            append("https://www.google.com/maps/dir/?api=1")
            append("&destination=${destination.lat},${destination.lng}")
            if (waypointsStr != null) append("&waypoints=$waypointsStr")
            append("&travelmode=driving")
        }
        val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply { setPackage("com.google.android.apps.maps") }
        // When the Maps app cannot be resolved, the same URL is sent without a package so any
        // handler, such as a browser, can open it.
        if (mapsIntent.resolveActivity(context.packageManager) != null) context.startActivity(mapsIntent)
        else context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
