/*
 * Holds the screen state for one route stop and sends arrival, delivery and non-delivery through
 * the offline-aware repository. The stop id comes from the saved navigation arguments. Init looks
 * that stop up in the active route and marks arrival if the stop already records one. UI callbacks
 * edit notes, the reason and paired lists of photo files and URIs inside one immutable state
 * value. Each submit sets isLoading, launches a coroutine and clears loading on success, failure
 * or cancellation, while location updates feed a haversine distance check.
 */
package com.brinorio.entregas.ui.delivery

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinorio.entregas.data.model.RouteStop
import com.brinorio.entregas.data.repository.DriverRepository
import com.brinorio.entregas.data.repository.OfflineAwareRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DeliveryViewModel @Inject constructor(
    savedStateHandle:    SavedStateHandle,
    private val offlineRepo:  OfflineAwareRepository,
    private val driverRepo:   DriverRepository
) : ViewModel() {

    /**
     * A missing "stopId" argument falls back to 0, and every later lookup and request uses that
     * id.
     */
    private val _state = MutableStateFlow(
        DeliveryUiState(stopId = savedStateHandle.get<Int>("stopId") ?: 0)
    )
    val state: StateFlow<DeliveryUiState> = _state

    private val _stop = MutableStateFlow<RouteStop?>(null)
    /** The stop as the route the app holds has it: the server's, or the cached copy when offline. */
    val stop: StateFlow<RouteStop?> = _stop

    init {
        viewModelScope.launch {
            // A failed route load becomes null through getOrNull, so the stop stays null and no
            // error is shown.
            val stop = driverRepo.activeRoute().getOrNull()?.stops?.firstOrNull { it.id == _state.value.stopId }
            _stop.value = stop
            // When the stop is null, both safe calls yield null, so arrival is not set.
            if (stop?.arrived_at != null || stop?.status == "arrived") setAlreadyArrived()
        }
    }

    /**
     * Missing stop coordinates leave the previous distance and warning in place. A distance of 600
     * shows the warning, while exactly 500 does not.
     */
    fun checkProximity(currentLat: Double, currentLng: Double, stopLat: Double?, stopLng: Double?) {
        if (stopLat == null || stopLng == null) return
        val distance = haversineMeters(currentLat, currentLng, stopLat, stopLng)
        val warning  = if (distance > 500) "⚠ Você está a ${distance}m do endereço" else null
        _state.value = _state.value.copy(distanceMeters = distance, warning = warning)
    }

    fun arrive() {
        // isLoading is set before the launch, so repeated taps are dropped while a request is
        // pending.
        if (_state.value.isLoading) return
        _state.value = _state.value.copy(isLoading = true, errorMessage = null)
        val stopId = _state.value.stopId
        viewModelScope.launch {
            try {
                offlineRepo.arriveAtStop(stopId)
                    .onSuccess {
                        // alreadyArrived is set only on success, so a failure leaves the arrive
                        // action available to retry.
                        _state.value = _state.value.copy(isLoading = false, alreadyArrived = true)
                    }
                    .onFailure { e ->
                        _state.value = _state.value.copy(isLoading = false, errorMessage = "Erro: ${e.message}")
                    }
            } finally {
                // Garante que o carregamento termine mesmo se a coroutine falhar ou for cancelada
                if (_state.value.isLoading) _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    fun setAlreadyArrived() {
        _state.value = _state.value.copy(alreadyArrived = true)
    }

    /**
     * Files and URIs are appended together, so index i in each list refers to the same photo.
     */
    fun addPhoto(file: File, uri: Uri) {
        _state.value = _state.value.copy(
            photoFiles = _state.value.photoFiles + file,
            photoUris  = _state.value.photoUris + uri
        )
    }

    fun removePhoto(index: Int) {
        val files = _state.value.photoFiles.toMutableList()
        val uris  = _state.value.photoUris.toMutableList()
        // Bounds are checked only against files, which relies on both lists keeping the same
        // length.
        if (index in files.indices) {
            files.removeAt(index)
            uris.removeAt(index)
            _state.value = _state.value.copy(photoFiles = files, photoUris = uris)
        }
    }

    fun onNotesChange(notes: String) { _state.value = _state.value.copy(notes = notes) }

    fun onNotDeliveredReasonChange(reason: String) {
        _state.value = _state.value.copy(notDeliveredReason = reason)
    }

    fun deliver(onSuccess: () -> Unit) {
        // The request uses this snapshot, so edits made after the tap are not sent.
        val s = _state.value
        if (s.isLoading) return
        // A delivery needs at least one photo, while markNotDelivered needs a reason and sends
        // photos only if present.
        if (s.photoFiles.isEmpty()) {
            _state.value = s.copy(errorMessage = "Tire pelo menos uma foto.")
            return
        }
        _state.value = s.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            try {
                // Blank notes are sent as null rather than as an empty string.
                offlineRepo.deliverStop(s.stopId, s.photoFiles, s.notes.takeIf { it.isNotBlank() })
                    .onSuccess { resp ->
                        _state.value = _state.value.copy(
                            isLoading      = false,
                            autoReturning  = resp.auto_returning == true
                        )
                        // The callback runs after state is updated and only on success.
                        onSuccess()
                    }.onFailure { e ->
                        _state.value = _state.value.copy(isLoading = false, errorMessage = "Erro: ${e.message}")
                    }
            } finally {
                if (_state.value.isLoading) _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    fun markNotDelivered(onSuccess: () -> Unit) {
        val s = _state.value
        if (s.isLoading) return
        if (s.notDeliveredReason.isBlank()) {
            _state.value = s.copy(errorMessage = "Informe o motivo.")
            return
        }
        _state.value = s.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            try {
                offlineRepo.markNotDelivered(
                    s.stopId,
                    s.notDeliveredReason,
                    s.notes.takeIf { it.isNotBlank() },
                    s.photoFiles
                )
                    .onSuccess { resp ->
                        _state.value = _state.value.copy(
                            isLoading     = false,
                            autoReturning = resp.auto_returning == true
                        )
                        onSuccess()
                    }.onFailure { e ->
                        _state.value = _state.value.copy(isLoading = false, errorMessage = "Erro: ${e.message}")
                    }
            } finally {
                if (_state.value.isLoading) _state.value = _state.value.copy(isLoading = false)
            }
        }
    }

    companion object {
        /**
         * Treats the Earth as a sphere and returns whole meters. For example, points 0.01° of
         * latitude apart give dLat ≈ 0.000174533 rad, and 6,371,000 × 0.000174533 ≈ 1111.95, which
         * returns 1111.
         */
        fun haversineMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
            val R  = 6_371_000.0
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a  = sin(dLat / 2).pow(2) +
                     cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            // toInt truncates toward zero rather than rounding.
            return (R * 2 * atan2(sqrt(a), sqrt(1 - a))).toInt()
        }
    }
}
