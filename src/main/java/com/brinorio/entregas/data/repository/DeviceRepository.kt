/*
 * Pairs the device with the server using a typed code, then saves the returned device id and any
 * bound truck in preferences. The isPaired and boundTruckPlate flows read those saved keys, so
 * they change only after pair succeeds.
 */
package com.brinorio.entregas.data.repository

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

import com.brinorio.entregas.data.api.ApiService
import com.brinorio.entregas.data.model.PairRequest
import com.brinorio.entregas.data.model.Truck
import com.brinorio.entregas.di.PrefsKeys

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class DeviceRepository @Inject constructor(
    private val api: ApiService,
    private val dataStore: DataStore<Preferences>
) {

    val isPaired: Flow<Boolean> =
        dataStore.data.map { it[PrefsKeys.DEVICE_UUID] != null }

    val boundTruckPlate: Flow<String?> =
        dataStore.data.map { it[PrefsKeys.BOUND_TRUCK_PLATE] }

    suspend fun pair(code: String): Result<Truck?> = try {
        // The code is trimmed and uppercased before sending, so " ab12 " is sent as "AB12".
        val req  = PairRequest(
            code = code.trim().uppercase(),
            app_version  = "3.10.1-conferencia-unica"
        )
        val resp = api.pairDevice(req)
        dataStore.edit { prefs ->
            prefs[PrefsKeys.DEVICE_UUID] = resp.device_uuid
            // Truck keys are written only when the response includes a truck; otherwise earlier
            // truck values are left as they were.
            resp.truck?.let { truck ->
                prefs[PrefsKeys.BOUND_TRUCK_ID]    = truck.id.toString()
                prefs[PrefsKeys.BOUND_TRUCK_PLATE] = truck.plate
            }
        }
        Result.success(resp.truck)
    } catch (e: Exception) {
        // Exceptions from the request or the save come back as a failed Result and are not thrown.
        Result.failure(e)
    }
}
