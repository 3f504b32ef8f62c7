/*
 * Session values come straight from the token store, while the pairing flow becomes a state flow
 * so screens can read its current value at any time. Logout runs the repository call in the view
 * model scope and then invokes the callback.
 */
package com.brinorio.entregas.ui.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinorio.entregas.data.local.TokenStore
import com.brinorio.entregas.data.repository.AuthRepository
import com.brinorio.entregas.data.repository.DeviceRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Expone el estado global de la sesión: el chofer, la placa y el check-in
 * actuales, si el dispositivo está emparejado, y el logout.
 */
@HiltViewModel
class SessionViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    tokenStore: TokenStore,
    deviceRepository: DeviceRepository,
) : ViewModel() {
    val driverId: StateFlow<Int?> = tokenStore.driverId
    val currentTruckPlate: StateFlow<String?> = tokenStore.currentTruckPlate
    val currentCheckinId: StateFlow<Int?> = tokenStore.currentCheckinId
    /**
     * Eager sharing starts collecting as soon as the view model is created. Null means the pairing
     * status is not yet known, which is not the same as false.
     */
    val isPaired: StateFlow<Boolean?> = deviceRepository.isPaired
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun logout(onCompleted: () -> Unit) {
        // The callback runs only after logout returns. If logout throws, or the scope is cancelled
        // first, the callback is never called.
        viewModelScope.launch {
            authRepository.logout()
            onCompleted()
        }
    }
}
