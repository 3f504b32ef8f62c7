/*
 * Mirrors six DataStore preference entries into read-only StateFlows that other code can read
 * synchronously or observe. Each entry gets its own collector, launched in the injected scope at
 * construction, that copies the stored value into a private MutableStateFlow whenever that entry
 * changes. Nothing here writes to DataStore.
 */
package com.brinorio.entregas.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.brinorio.entregas.di.PrefsKeys
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@Singleton
class TokenStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    scope: CoroutineScope,
) {
    /**
     * Starts as null and stays null until DataStore first emits, so null can mean either not yet
     * loaded or not stored.
     */
    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token

    private val _driverId = MutableStateFlow<Int?>(null)
    val driverId: StateFlow<Int?> = _driverId

    private val _currentCheckinId = MutableStateFlow<Int?>(null)
    val currentCheckinId: StateFlow<Int?> = _currentCheckinId

    private val _currentTruckId = MutableStateFlow<Int?>(null)
    val currentTruckId: StateFlow<Int?> = _currentTruckId

    private val _currentTruckPlate = MutableStateFlow<String?>(null)
    val currentTruckPlate: StateFlow<String?> = _currentTruckPlate

    private val _deviceUuid = MutableStateFlow<String?>(null)
    val deviceUuid: StateFlow<String?> = _deviceUuid

    init {
        // Every DataStore write re-emits the whole preferences snapshot, and distinctUntilChanged
        // stops writes to other keys from reaching this flow.
        dataStore.data.map { it[PrefsKeys.AUTH_TOKEN] }.distinctUntilChanged()
            .onEach { _token.value = it }.launchIn(scope)
        // IDs are stored as strings: "42" becomes 42, while a missing or non-numeric value such as
        // "abc" becomes null.
        dataStore.data.map { it[PrefsKeys.DRIVER_ID]?.toIntOrNull() }.distinctUntilChanged()
            .onEach { _driverId.value = it }.launchIn(scope)
        dataStore.data.map { it[PrefsKeys.CURRENT_CHECKIN_ID]?.toIntOrNull() }.distinctUntilChanged()
            .onEach { _currentCheckinId.value = it }.launchIn(scope)
        dataStore.data.map { it[PrefsKeys.CURRENT_TRUCK_ID]?.toIntOrNull() }.distinctUntilChanged()
            .onEach { _currentTruckId.value = it }.launchIn(scope)
        dataStore.data.map { it[PrefsKeys.CURRENT_TRUCK_PLATE] }.distinctUntilChanged()
            .onEach { _currentTruckPlate.value = it }.launchIn(scope)
        dataStore.data.map { it[PrefsKeys.DEVICE_UUID] }.distinctUntilChanged()
            .onEach { _deviceUuid.value = it }.launchIn(scope)
    }
}
